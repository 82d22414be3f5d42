package locateYourMol;

import CALNETIA.msgForLockingAndBinMarking;

/**
 * Says how many molecules of the list were located on the map
 */
public class dialogMsg extends msgForLockingAndBinMarking {

    public dialogMsg() {
        // Reads the summary of the last list located, so build this after actionPerformed.
        super("Map List of Mols", mapListOfMolecules.summary);
        displayMsgWindow();
    }
}
