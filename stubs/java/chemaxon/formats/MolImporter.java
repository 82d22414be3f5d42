// Stand-in for ChemAxon's MolImporter: reads "SMILES name..." lines from a
// file or URL, gzip-compressed or plain.
package chemaxon.formats;

import chemaxon.struc.Molecule;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class MolImporter {

    private final BufferedReader in;

    public MolImporter(String fileOrUrl) throws IOException {
        InputStream raw = fileOrUrl.contains("://")
                ? new URL(fileOrUrl).openStream() : new FileInputStream(fileOrUrl);
        BufferedInputStream bin = new BufferedInputStream(raw);
        bin.mark(2);
        int b0 = bin.read();
        int b1 = bin.read();
        bin.reset();
        InputStream s = (b0 == 0x1f && b1 == 0x8b) ? new GZIPInputStream(bin) : bin;
        in = new BufferedReader(new InputStreamReader(s, StandardCharsets.UTF_8));
    }

    /** The next molecule, or null at the end. */
    public Molecule read() throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Every nonblank line is read as SMILES and a name; the library's MolImporter detects
            // the format and also reads molfiles and SD files.
            String[] parts = line.split("\\s+", 2);
            Molecule m = new Molecule(parts[0]);
            m.setName(parts.length > 1 ? parts[1].trim() : "");
            return m;
        }
        return null;
    }

    public void close() throws IOException {
        in.close();
    }
}
