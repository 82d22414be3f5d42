// Stand-in for Marvin's ArrayMDocSource: a list of molecules for a table view.
package chemaxon.marvin.io;

import chemaxon.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

public class ArrayMDocSource {

    private final List<Molecule> mols;

    public ArrayMDocSource(ArrayList<Molecule> mols) {
        this.mols = mols;
    }

    public List<Molecule> getMolecules() {
        return mols;
    }
}
