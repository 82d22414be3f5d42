// Stand-in for ChemAxon's Marvin Molecule: a SMILES string and a name.
package chemaxon.struc;

public class Molecule {

    private final String smiles;
    private String name = "";

    public Molecule(String smiles) {
        this.smiles = smiles == null ? "" : smiles;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String toFormat(String fmt) {
        // Gives back the stored text unchanged and throws for any other format, whereas the
        // library's Molecule writes SMILES generated from its structure and supports many formats.
        if (fmt != null && (fmt.equals("smiles") || fmt.startsWith("smiles:"))) {
            return smiles;
        }
        throw new IllegalArgumentException("Unsupported format: " + fmt);
    }

    /** Heavy atoms in the SMILES. */
    public int getAtomCount() {
        int n = 0;
        String s = smiles;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            char next = i + 1 < s.length() ? s.charAt(i + 1) : ' ';
            if (c == '[') {
                int end = s.indexOf(']', i);
                if (end < 0) {
                    end = s.length();
                }
                String atom = s.substring(i + 1, end);
                int k = 0;
                while (k < atom.length() && Character.isDigit(atom.charAt(k))) {
                    k++;
                }
                boolean hydrogen = atom.startsWith("H", k)
                        && !(k + 1 < atom.length() && Character.isLowerCase(atom.charAt(k + 1)));
                if (!hydrogen) {
                    n++;
                }
                i = end;
            } else if ((c == 'C' && next == 'l') || (c == 'B' && next == 'r')) {
                n++;
                i++;
            } else if ("BCNOPSFI".indexOf(c) >= 0 || "bcnops".indexOf(c) >= 0) {
                n++;
            } else if (c == '%') {
                i += 2;
            }
        }
        return n;
    }

    @Override
    public String toString() {
        return name.isEmpty() ? smiles : smiles + " " + name;
    }
}
