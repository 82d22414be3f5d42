/*
 * Shows a map picture scaled to a zoom size and turns mouse positions into bins of the map's grid.
 * A move copies the bin's coordinates, density, average, deviation and average molecule into
 * appletMain's displays. A click unlocks the map, places an armed marker, or opens a non-empty bin
 * in a SwingWorker, which then marks the bin and locks the map. The zoom size and the lock are
 * static, shared with other classes and reset by each new instance. Bins are held as array indices
 * with y counted from the top, while shown coordinates count y from the bottom.
 */
package CALNETIA;

import chemaxon.util.MolHandler;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingWorker;

/**
 * Draws the map inside appletMain.panelForImage: zoom, the readouts of the bin
 * under the mouse, opening a bin, and the markers
 */
public class imageHandler extends JPanel {

    /**
     * Smallest display size: 580 pixels wide and as tall as the grid's ratio gives, e.g. 580 for a
     * 20 by 20 grid; zoom stays between it and 8 times it.
     */
    public static int minZoomtoKeep_X;
    public static int minZoomtoKeep_Y;
    /**
     * Current size of the drawn picture in pixels; binAt, paintComponent and the map trace all
     * scale by it.
     */
    public static int display_imageSizeX;
    public static int display_imageSizeY;
    /**
     * While true, moves and zooms do nothing and a click only clears it.
     */
    public static boolean isLockOn;
    /**
     * Arms a single marker: the next click places it and clears the flag.
     */
    public boolean placeMarker;
    /**
     * Number of bins across and down the grid.
     */
    int sizeX;
    int sizeY;
    JViewport scrVP;
    JPanel panelForImage;
    Image img;
    // the marked bins, as indices of the arrays
    ArrayList<Point> markers = new ArrayList<Point>();
    /**
     * Loaded once for the class and shared by every instance.
     */
    static Image marker = new ImageIcon(imageHandler.class.getResource("/images/marker.png")).getImage();

    public imageHandler(int sizeX, int sizeY, JViewport scrVP, JPanel panelForImage) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.scrVP = scrVP;
        this.panelForImage = panelForImage;
        // Each new map starts at the smallest size.
        minZoomtoKeep_X = 580;
        // Integer division: a grid 20 wide and 10 tall gives 290.
        minZoomtoKeep_Y = 580 * sizeY / sizeX;
        display_imageSizeX = minZoomtoKeep_X;
        display_imageSizeY = minZoomtoKeep_Y;
        // One adapter serves both listeners: moves update the readouts, clicks act on the bin.
        MouseAdapter mouse = new MouseAdapter() {

            @Override
            public void mouseMoved(MouseEvent evt) {
                showBin(binAt(evt.getPoint()));
            }

            @Override
            public void mouseClicked(MouseEvent evt) {
                binClicked(binAt(evt.getPoint()));
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void setImage(Image img) {
        this.img = img;
        setPreferredSize(new Dimension(display_imageSizeX, display_imageSizeY));
        // Adds itself only the first time; later calls just relayout for the new size or picture.
        if (getParent() != panelForImage) {
            panelForImage.removeAll();
            panelForImage.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            panelForImage.add(this);
        }
        panelForImage.revalidate();
        // Validating the scroll pane lets its scrollbars follow the new preferred size.
        scrVP.getParent().validate();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(img, 0, 0, display_imageSizeX, display_imageSizeY, this);
        for (Point m : markers) {
            // Centres the marker on its bin: at 580 pixels and 20 bins, bin 6 has centre 13*580/40
            // = 188, less half the marker's width.
            g.drawImage(marker, (2 * m.x + 1) * display_imageSizeX / (2 * sizeX) - marker.getWidth(this) / 2,
                    (2 * m.y + 1) * display_imageSizeY / (2 * sizeY) - marker.getHeight(this) / 2, this);
        }
    }

    Point binAt(Point p) {
        // Scales pixels to bins; min keeps a point on the far edge inside, e.g. 580*20/580 = 20
        // becomes 19.
        return new Point(Math.min(p.x * sizeX / display_imageSizeX, sizeX - 1), Math.min(p.y * sizeY / display_imageSizeY, sizeY - 1));
    }

    void showBin(Point b) {
        // Keeps the readouts on the opened bin while the map is locked.
        if (isLockOn) {
            return;
        }
        appletMain.xforMatrix = b.x;
        appletMain.yforMatrix = b.y;
        appletMain.xtoDisplay = b.x;
        // Shown y counts from the bottom: array row 9 of 20 shows as 10.
        appletMain.ytoDisplay = sizeY - 1 - b.y;
        appletMain.coOrdinateDisplay.setText(appletMain.xtoDisplay + "," + appletMain.ytoDisplay);
        int dens = appletMain.dens[b.x][b.y];
        appletMain.densityDisplay.setText(String.valueOf(dens));
        // Empty bins show blank average and deviation, since their stored values are just 0.
        appletMain.displayAverage.setText(dens > 0 ? String.valueOf(appletMain.avg[b.x][b.y]) : "");
        appletMain.displayStdev.setText(dens > 0 ? String.valueOf(appletMain.stdev[b.x][b.y]) : "");
        appletMain.mViewPane.setM(0, appletMain.avgmols[b.x][b.y]);
    }

    void binClicked(Point b) {
        // Order matters: a click on a locked map only unlocks it, an armed marker takes the click
        // before any opening, and empty bins ignore clicks.
        if (isLockOn) {
            // a click unlocks the map
            isLockOn = false;
        } else if (placeMarker) {
            placeMarker = false;
            markers.add(b);
            repaint();
        } else if (appletMain.dens[b.x][b.y] > 0) {
            openBin(b);
        }
    }

    /*
     * shows the bin's molecules in a MolWindow, then marks the bin and locks the map
     */
    void openBin(final Point b) {
        final int x = b.x;
        // Map coordinates name the window and the bin's file.
        final int y = sizeY - 1 - b.y;
        appletMain.pgb.setVisible(true);
        new SwingWorker<MolWindow, Object>() {

            @Override
            protected MolWindow doInBackground() throws Exception {
                MolWindow mw = new MolWindow();
                mw.setTitle(x + "-" + y);
                String file = "/dbases/" + appletMain.dbName + "/bins/" + x + "/" + y;
                // An average molecule above 50 atoms sends the bin down the large-molecule path.
                if (50 < new MolHandler(appletMain.avgmols[b.x][b.y]).getMolecule().getAtomCount()) {
                    mw.handlerForLargeMolecules(file);
                } else {
                    mw.setMolsFile(file);
                }
                return mw;
            }

            @Override
            public void done() {
                // done runs on the event thread; get rethrows any failure of doInBackground, which
                // the catch logs, leaving the map unmarked and unlocked.
                appletMain.pgb.setVisible(false);
                try {
                    get().setVisible(true);
                    markers.add(b);
                    repaint();
                    isLockOn = true;
                    appletMain.msgForLockingAndBinMarking.displayMsgWindow();
                } catch (Exception ex) {
                    logWindow.updateLog("Could not open the bin " + x + "-" + y + "\n");
                    Logger.getLogger(imageHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }.execute();
    }

    /*
     * marks the bin at the given map coordinates and brings it into view
     */
    public void markBin(int x, int y) {
        // Takes shown coordinates, y from the bottom: 2,8 on 20 rows is stored as (2,11) and
        // centred at fractions 2.5/20 and 11.5/20.
        markers.add(new Point(x, sizeY - 1 - y));
        repaint();
        centreOn((x + 0.5) / sizeX, (sizeY - y - 0.5) / sizeY);
    }

    public void clearMarkers() {
        markers.clear();
        repaint();
    }

    public void zoomIn() {
        zoom(3, 2);
    }

    public void zoomOut() {
        zoom(2, 3);
    }

    /*
     * display size times num / den, from the first size up to 8 times it,
     * keeping the point at the view's centre in the centre
     */
    void zoom(int num, int den) {
        if (isLockOn) {
            return;
        }
        // The centre fraction is read before resizing so the same map point can be centred after.
        double fx = scrVP.getViewRect().getCenterX() / display_imageSizeX;
        double fy = scrVP.getViewRect().getCenterY() / display_imageSizeY;
        // Each step multiplies by 3/2 or 2/3 with truncation, then clamps: 580, 870, 1305, 1957
        // and so on up to 4640; 1957*2/3 gives 1304, not 1305, yet zooming out still ends at 580.
        display_imageSizeX = Math.max(minZoomtoKeep_X, Math.min(display_imageSizeX * num / den, 8 * minZoomtoKeep_X));
        // Height follows width to keep the grid's ratio.
        display_imageSizeY = minZoomtoKeep_Y * display_imageSizeX / minZoomtoKeep_X;
        setImage(img);
        centreOn(fx, fy);
    }

    // scrolls the point at fractions fx, fy of the map to the view's centre
    void centreOn(double fx, double fy) {
        Dimension view = scrVP.getExtentSize();
        int x = (int) (fx * display_imageSizeX) - view.width / 2;
        int y = (int) (fy * display_imageSizeY) - view.height / 2;
        // Clamped so the view never scrolls past the picture; a picture smaller than the view
        // gives position 0.
        scrVP.setViewPosition(new Point(Math.max(0, Math.min(x, display_imageSizeX - view.width)),
                Math.max(0, Math.min(y, display_imageSizeY - view.height))));
    }
}
