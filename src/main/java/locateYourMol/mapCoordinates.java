package locateYourMol;

import CALNETIA.appletMain;
import CALNETIA.dbaseHandler;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Map coordinates of a molecule: its MQN values from the server, projected on the
 * current database's PCA and binned on the map's grid
 */
public class mapCoordinates {

    // the bin's map coordinates, as the Coordinates field shows them
    public static Point of(String smiles) throws Exception {
        // The SMILES is URL-encoded, since characters such as # and = would break the query.
        HttpURLConnection con = (HttpURLConnection) new URL(appletMain.server + "/CALNETIA/mqn?smiles=" + URLEncoder.encode(smiles, "UTF-8")).openConnection();
        // Any answer but 200 counts as an unreadable molecule.
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("The server could not read the molecule \"" + smiles + "\"");
        }
        String[] mqn;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"))) {
            // One line of values split by ";", in the order of the means and loadings.
            mqn = br.readLine().trim().split(";");
        }
        // the MQN means, the two loading vectors, then the PC range that the grid spans
        ArrayList<String> pca = dbaseHandler.lines("/dbases/" + appletMain.dbName + "/pca.txt.gz");
        String[] means = pca.get(0).split(" ");
        String[] range = pca.get(3).split(" ");
        int[] bin = new int[2];
        int[] size = {appletMain.mapSize.x, appletMain.mapSize.y};
        for (int k = 0; k < 2; k++) {
            String[] loadings = pca.get(1 + k).split(" ");
            double pc = 0;
            // Each component is the centred MQN vector dotted with that component's loadings.
            for (int i = 0; i < mqn.length; i++) {
                pc += (Double.parseDouble(mqn[i]) - Double.parseDouble(means[i])) * Double.parseDouble(loadings[i]);
            }
            double min = Double.parseDouble(range[2 * k]);
            // Maps the PC range onto the bins, e.g. min -10, max 10, 20 bins, pc 3 gives floor(13
            // / 20 * 20) = 13.
            bin[k] = (int) Math.floor((pc - min) / (Double.parseDouble(range[2 * k + 1]) - min) * size[k]);
            // A pc equal to the max gives bin size and so falls outside, like any value beyond the
            // range.
            if (bin[k] < 0 || size[k] <= bin[k]) {
                throw new Exception("The molecule \"" + smiles + "\" lies outside the map");
            }
        }
        // x and y count from the bottom, as the Coordinates readout does.
        return new Point(bin[0], bin[1]);
    }
}
