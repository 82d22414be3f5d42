/*
 * Locates each line of a list one after another, marking each found bin and logging each failure
 * with its line, then stores a count summary.
 */
package locateYourMol;

import CALNETIA.appletMain;
import CALNETIA.imageHandler;
import CALNETIA.logWindow;

import java.awt.Point;
import java.util.ArrayList;

/**
 * Locates each molecule of a list on the map: the first word of each line is its SMILES
 */
public class mapListOfMolecules {

    /**
     * Static so dialogMsg can show the summary of the last run.
     */
    static String summary = "";
    imageHandler imgHandl;
    ArrayList<String> mols;

    public mapListOfMolecules(appletMain am, imageHandler imgHandl, ArrayList<String> mols) {
        this.imgHandl = imgHandl;
        this.mols = mols;
    }

    public void actionPerformed() {
        int located = 0;
        for (String line : mols) {
            try {
                // First whitespace-separated word, e.g. "CC 2244" gives "CC".
                Point p = mapCoordinates.of(line.trim().split("\\s+")[0]);
                imgHandl.markBin(p.x, p.y);
                located++;
            } catch (Exception e) {
                // A failed line is logged and the loop goes on with the next.
                logWindow.updateLog(e.getMessage() + ", line \"" + line + "\"\n");
            }
        }
        summary = located + " of " + mols.size() + " molecules located on the map";
        logWindow.updateLog(summary + "\n");
    }
}
