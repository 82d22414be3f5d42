package CALNETIA;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens a page in the user's web browser
 */
public class connectToInternet {

    /**
     * Logs the address before trying a browser, so the log shows it even when no browser opens.
     */
    public connectToInternet(String url) {
        logWindow.updateLog("Opening " + url + "\n");
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                URL u = new URL(url);
                // the multi-argument URI quotes what a SMILES holds that a URI may not
                Desktop.getDesktop().browse(new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef()));
            } else {
                // Without the desktop browse action, falls back to xdg-open; where that command is
                // absent, exec throws and the catch below logs it.
                Runtime.getRuntime().exec(new String[]{"xdg-open", url});
            }
        } catch (Exception ex) {
            // A failure is only logged, never thrown to the caller.
            logWindow.updateLog("Could not open a web browser for " + url + "\n");
            Logger.getLogger(connectToInternet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
