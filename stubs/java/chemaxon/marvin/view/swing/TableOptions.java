// Stand-in for Marvin's TableOptions: display settings of a molecule table.
package chemaxon.marvin.view.swing;

public class TableOptions {

    private int maxSize = 1000;
    private int viewHandlerType;
    private int maxRows = 1;
    private int maxCols = 1;
    private boolean molNameShown;
    Runnable onChange; // set by TableSupport: refreshes its pane

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Ignored here, so the table is always a grid; in Marvin this selects the table view.
     */
    public void setViewHandlerType(int type) {
        viewHandlerType = type;
    }

    public void setMaxRows(int rows) {
        maxRows = Math.max(1, rows);
        changed();
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxCols(int cols) {
        maxCols = Math.max(1, cols);
        changed();
    }

    public int getMaxCols() {
        return maxCols;
    }

    public void setMolNameShown(boolean shown) {
        molNameShown = shown;
        changed();
    }

    public boolean isMolNameShown() {
        return molNameShown;
    }
}
