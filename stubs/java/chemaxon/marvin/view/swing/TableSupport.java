// Stand-in for Marvin's TableSupport: fills an MViewPane with molecules and
// offers its display options as menu items.
package chemaxon.marvin.view.swing;

import chemaxon.marvin.beans.MViewPane;
import chemaxon.marvin.io.ArrayMDocSource;
import chemaxon.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class TableSupport {

    private final MViewPane pane;
    private final TableOptions options = new TableOptions();

    public TableSupport(MViewPane pane) {
        this.pane = pane;
        options.onChange = pane::refresh;
    }

    public TableOptions getTableOptions() {
        return options;
    }

    public void makeTableMenu(JMenu menu) {
        final JCheckBoxMenuItem names = new JCheckBoxMenuItem("Show Molecule Names", options.isMolNameShown());
        names.addActionListener(e -> options.setMolNameShown(names.isSelected()));
        menu.add(names);
        menu.add(numberMenu("Columns", options.getMaxCols(), true));
        menu.add(numberMenu("Rows", options.getMaxRows(), false));
    }

    private JMenu numberMenu(String title, int current, final boolean cols) {
        JMenu sub = new JMenu(title);
        ButtonGroup group = new ButtonGroup();
        for (int i = 1; i <= 6; i++) {
            final int n = i;
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(String.valueOf(n), n == current);
            item.addActionListener(e -> {
                if (cols) {
                    options.setMaxCols(n);
                } else {
                    options.setMaxRows(n);
                }
            });
            group.add(item);
            sub.add(item);
        }
        return sub;
    }

    /** Shows the source's molecules (at most maxSize of them) in the pane. */
    public void start(ArrayMDocSource src, String title) {
        List<Molecule> all = src.getMolecules();
        int n = Math.min(all.size(), Math.max(0, options.getMaxSize()));
        pane.showMolecules(new ArrayList<>(all.subList(0, n)));
    }
}
