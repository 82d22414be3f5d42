package CALNETIA;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Loads the maps of each database from the resources under /dbases/<db>/:
 * maps.txt (its maps), bins.txt.gz (the map size, then a line a bin:
 * x y density avgSMILES, then the average and deviation of each map),
 * one picture a map (<index of the map>.png) and pca.txt.gz (for locating molecules).
 */
public class dbaseHandler {

    public String[] listDBs() {
        // These names are the folder names under /dbases/.
        return new String[]{"ZINC", "Pubchem.60", "GDB-13"};
    }

    public ArrayList<String> mapsOfDB(String db) throws Exception {
        return lines("/dbases/" + db + "/maps.txt");
    }

    public Point getMapSize(String db) throws Exception {
        // The first line of bins.txt.gz holds the size as width then height, e.g. "20 20".
        String[] size = bins(db).get(0).split(" ");
        return new Point(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
    }

    public int[][] getDensities(String db, Point size) throws Exception {
        // Column 2 of a bin's line is its density; a bin with no line stays "" and reads as 0.
        String[][] col = column(bins(db), size, 2);
        int[][] dens = new int[size.x][size.y];
        for (int x = 0; x < size.x; x++) {
            for (int y = 0; y < size.y; y++) {
                dens[x][y] = col[x][y].isEmpty() ? 0 : Integer.parseInt(col[x][y]);
            }
        }
        return dens;
    }

    public String[][] getAvgMols(String db, Point size) throws Exception {
        return column(bins(db), size, 3);
    }

    // none of the databases ships a text on its average molecules
    public String[][] getAvgMolInfo(String db, Point size) {
        String[][] info = new String[size.x][size.y];
        for (String[] row : info) {
            Arrays.fill(row, "");
        }
        return info;
    }

    public float[][][] getAvgStdevOfMap(String db, String map, Point size) throws Exception {
        // The map's index in maps.txt picks its columns: map i has its average in column 4 + 2i
        // and its deviation in 5 + 2i, e.g. map 1 uses columns 6 and 7.
        int i = mapsOfDB(db).indexOf(map);
        ArrayList<String> bins = bins(db);
        // arr[0] holds the averages and arr[1] the deviations.
        float[][][] arr = new float[2][size.x][size.y];
        for (int k = 0; k < 2; k++) {
            String[][] col = column(bins, size, 4 + 2 * i + k);
            for (int x = 0; x < size.x; x++) {
                for (int y = 0; y < size.y; y++) {
                    arr[k][x][y] = col[x][y].isEmpty() ? 0 : Float.parseFloat(col[x][y]);
                }
            }
        }
        return arr;
    }

    public BufferedImage getMapAsImg(String db, String map) throws Exception {
        // The picture is named by the map's index in maps.txt, e.g. 0.png for the first map.
        return ImageIO.read(open("/dbases/" + db + "/" + mapsOfDB(db).indexOf(map) + ".png"));
    }

    /*
     * the given column of each bin's line, at the bin's place in the arrays:
     * x across, and y counted from the top as in the map's picture
     */
    private String[][] column(ArrayList<String> bins, Point size, int col) {
        // Every cell starts as "", so a bin with no line in the file reads as empty.
        String[][] values = getAvgMolInfo(null, size);
        // Skips the first line, which holds the map size.
        for (String bin : bins.subList(1, bins.size())) {
            String[] s = bin.split(" ");
            // The file counts y from the bottom, so file y 0 lands in the last row, size.y - 1.
            values[Integer.parseInt(s[0])][size.y - 1 - Integer.parseInt(s[1])] = s[col];
        }
        return values;
    }

    private ArrayList<String> bins(String db) throws Exception {
        return lines("/dbases/" + db + "/bins.txt.gz");
    }

    public static ArrayList<String> lines(String resource) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(open(resource), "UTF-8"));
        ArrayList<String> lines = new ArrayList<String>();
        String line;
        while ((line = br.readLine()) != null) {
            lines.add(line);
        }
        br.close();
        return lines;
    }

    static InputStream open(String resource) throws Exception {
        InputStream in = dbaseHandler.class.getResourceAsStream(resource);
        // An absent resource gives null; the exception names the path instead.
        if (in == null) {
            throw new Exception("Could not load " + resource + "\n");
        }
        // Only names ending in .gz are unzipped.
        return resource.endsWith(".gz") ? new GZIPInputStream(in) : in;
    }
}
