/*
 * Downloads a bin file from the server's runCALNETIA.v8 path and writes its bytes unchanged, still
 * gzip, to a local file, logging before and after.
 */
package CALNETIA;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Saves a bin's file, as the server serves it (gzip)
 */
public class getBinFileFromServer {

    public void saveBinFile(String file, String saveToFile) throws Exception {
        logWindow.updateLog("Saving bin " + file + " to " + saveToFile + "\n");
        InputStream in = new URL(appletMain.server + "/CALNETIA/runCALNETIA.v8/" + file).openStream();
        try {
            // REPLACE_EXISTING lets a chosen file be overwritten; without it Files.copy throws if
            // the file exists.
            Files.copy(in, Paths.get(saveToFile), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // Closing in finally releases the stream even when the copy fails.
            in.close();
        }
        logWindow.updateLog("Bin saved to " + saveToFile + "\n");
    }
}
