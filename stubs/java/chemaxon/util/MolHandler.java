// Stand-in for ChemAxon's MolHandler: makes a Molecule from a SMILES string.
package chemaxon.util;

import chemaxon.struc.Molecule;

public class MolHandler {

    private final Molecule mol;

    public MolHandler(String smiles) {
        // Accepts any text, unlike Marvin's MolHandler, which throws on unparsable input.
        mol = new Molecule(smiles == null ? "" : smiles.trim());
    }

    public Molecule getMolecule() {
        return mol;
    }
}
