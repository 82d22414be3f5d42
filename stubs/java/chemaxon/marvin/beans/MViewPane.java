// Stand-in for Marvin's MViewPane viewer bean: shows molecules as text
// (SMILES, and the name when names are shown) in a grid of cells.
package chemaxon.marvin.beans;

import chemaxon.marvin.view.swing.TableOptions;
import chemaxon.marvin.view.swing.TableSupport;
import chemaxon.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class MViewPane extends JPanel {

    private static final int CELL_W = 180, CELL_H = 60;

    private final TableSupport support = new TableSupport(this);
    private final List<ActionListener> listeners = new ArrayList<>();
    private DefaultListModel<Molecule> model = new DefaultListModel<>();
    private final JList<Molecule> list;
    private final JScrollPane scroll;
    private volatile int borderWidth;
    private volatile boolean selectable = true;
    private boolean popupMenusEnabled;

    public MViewPane() {
        super(new BorderLayout());
        list = new JList<Molecule>(model) {
            @Override
            public boolean getScrollableTracksViewportWidth() {
                return true;
            }

            @Override
            public Dimension getPreferredScrollableViewportSize() {
                TableOptions o = support.getTableOptions();
                return new Dimension(o.getMaxCols() * CELL_W, o.getMaxRows() * CELL_H);
            }
        };
        list.setSelectionModel(new DefaultListSelectionModel() {
            @Override
            public void setSelectionInterval(int a, int b) {
                if (selectable) {
                    super.setSelectionInterval(a, b);
                }
            }

            @Override
            public void addSelectionInterval(int a, int b) {
                if (selectable) {
                    super.addSelectionInterval(a, b);
                }
            }
        });
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        list.setVisibleRowCount(0); // wrap by width: maxCols columns of fixed width
        list.setCellRenderer(new Renderer());
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && list.getSelectedIndex() >= 0) {
                ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "select");
                for (ActionListener l : new ArrayList<>(listeners)) {
                    l.actionPerformed(ev);
                }
            }
        });
        ToolTipManager.sharedInstance().registerComponent(list);
        scroll = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                sizeCells();
            }
        });
        add(scroll, BorderLayout.CENTER);
        sizeCells();
    }

    /** Sizes the cells so maxCols columns and maxRows rows fill the visible area. */
    private void sizeCells() {
        TableOptions o = support.getTableOptions();
        Dimension d = scroll.getViewport().getExtentSize();
        list.setFixedCellWidth(d.width > 0 ? Math.max(20, d.width / o.getMaxCols()) : CELL_W);
        list.setFixedCellHeight(d.height > 0 ? Math.max(20, d.height / o.getMaxRows()) : CELL_H);
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /** Re-applies the table options; called by TableSupport when they change. */
    public void refresh() {
        onEdt(() -> {
            sizeCells();
            list.revalidate();
            list.repaint();
        });
    }

    /** Replaces the shown molecules; called by TableSupport.start. Waits for the EDT. */
    public void showMolecules(List<Molecule> mols) {
        final DefaultListModel<Molecule> m = new DefaultListModel<>();
        for (Molecule mol : mols) {
            m.addElement(mol);
        }
        Runnable r = () -> {
            model = m;
            list.setModel(m);
            sizeCells();
            scroll.getViewport().setViewPosition(new Point(0, 0));
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }

    /** Shows the molecule of the SMILES at that cell ("" clears the cell). */
    public void setM(final int index, String smiles) {
        // The text is kept as SMILES without parsing, whereas the library's setM also accepts
        // other molecule formats and draws the parsed structure.
        final String smi = smiles == null ? "" : smiles.trim();
        onEdt(() -> {
            while (model.getSize() <= index) {
                model.addElement(new Molecule(""));
            }
            if (!model.get(index).toFormat("smiles").equals(smi)) {
                model.set(index, new Molecule(smi));
            }
        });
    }

    public Molecule getM(int index) {
        DefaultListModel<Molecule> m = model;
        return index >= 0 && index < m.getSize() ? m.get(index) : null;
    }

    public int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    public TableSupport getTableSupport() {
        return support;
    }

    /** The component showing the cells; its background is the table's background. */
    public JComponent getContentPane() {
        return list;
    }

    public void setBorderWidth(int width) {
        borderWidth = Math.max(0, width);
        list.repaint();
    }

    public void setPopupMenusEnabled(boolean enabled) {
        popupMenusEnabled = enabled; // no popup menus in this stand-in
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable) {
            list.clearSelection();
        }
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private class Renderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> l, Object value, int index,
                boolean selected, boolean focused) {
            super.getListCellRendererComponent(l, "", index, selected, focused);
            Molecule m = (Molecule) value;
            String smi = m.toFormat("smiles");
            String name = support.getTableOptions().isMolNameShown() ? m.getName() : "";
            if (!smi.isEmpty() || !name.isEmpty()) {
                setText("<html><center>" + esc(smi)
                        + (name.isEmpty() ? "" : "<br><i>" + esc(name) + "</i>") + "</center></html>");
                setToolTipText(m.toString());
            } else {
                setToolTipText(null);
            }
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createLineBorder(selected ? Color.BLUE : Color.GRAY, borderWidth));
            return this;
        }
    }
}
