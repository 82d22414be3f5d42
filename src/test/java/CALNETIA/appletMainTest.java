/*
 * Drives the whole program end to end: setup starts a Python HTTP server from stubs/server.py on
 * port 8080, launches appletViewer, takes the applet from the frame titled CALNETIA and waits for
 * the first map to load. Tests act through the Swing event thread with synthetic mouse events,
 * button clicks and combo choices, reading results from private fields by reflection and from the
 * log text. All tests share one applet, so its database, zoom, markers and lock carry from one
 * test to the next, which is why they run in name order.
 */
package CALNETIA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import locateYourMol.dialogMsg;
import locateYourMol.mapListOfMolecules;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the program, run through the applet as its host starts it, with the server stand-in
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class appletMainTest {

    /**
     * Aspirin as SMILES; the served data makes it the average molecule of ZINC bin 6,10 and
     * locates it at 2,8 on the Pubchem.60 map.
     */
    static final String ASPIRIN = "CC(=O)Oc1ccccc1C(=O)O";
    static Process server;
    static appletMain am;

    @BeforeClass
    public static void startServerAndApplet() throws Exception {
        // inheritIO sends the server's output to the test's console.
        server = new ProcessBuilder("/usr/bin/python3", "stubs/server.py", "8080").inheritIO().start();
        // Polls the server's root until it answers, so the applet finds it running.
        waitFor(() -> {
            try {
                new URL(appletMain.server + "/").openStream().close();
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        // appletViewer lies in the default package, which a named package cannot import, so its
        // main is reached by reflection.
        Class.forName("appletViewer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> "CALNETIA".equals(f.getTitle()) && f.isShowing()));
        for (Frame f : Frame.getFrames()) {
            if ("CALNETIA".equals(f.getTitle())) {
                // The applet is the content pane's first component.
                am = (appletMain) ((javax.swing.JFrame) f).getContentPane().getComponent(0);
            }
        }
        // Waiting for the load line means t01 sees the first map in place.
        waitFor(() -> logWindow.logText.getText().contains("Loading map \"Ring Count\" completed"));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Polls up to 300 times, 50 ms apart, about 15 seconds in all; the empty invokeAndWait first
     * lets the event thread run everything already queued, so results of listeners and SwingWorker
     * done methods are seen.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only in the object's own runtime class, so the field must be
        // declared there; setAccessible opens private ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    // a mouse event on the map at the centre of the bin with map coordinates x, y
    static void mouse(int id, int x, int y) throws Exception {
        imageHandler ih = am.imgHandl;
        // At 580 pixels and 20 bins, x=6 gives 13*580/40 = 188, mid-way in pixels 174 to 203; y is
        // first turned into the array row, sizeY-1-y, since rows count from the top.
        int px = (2 * x + 1) * imageHandler.display_imageSizeX / (2 * ih.sizeX);
        int py = (2 * (ih.sizeY - 1 - y) + 1) * imageHandler.display_imageSizeY / (2 * ih.sizeY);
        // Dispatched on the event thread straight to the map panel, as a real mouse event would
        // arrive.
        SwingUtilities.invokeAndWait(() -> ih.dispatchEvent(new MouseEvent(ih, id, 0, 0, px, py, 1, false, MouseEvent.BUTTON1)));
    }

    static void click(String button) throws Exception {
        AbstractButton b = field(am, button);
        SwingUtilities.invokeAndWait(b::doClick);
    }

    static void chooseAndWait(String combo, Object item, String loaded) throws Exception {
        // The log is cleared first so a completion line from an earlier load cannot end the wait.
        logWindow.logText.setText("");
        JComboBox cb = field(am, combo);
        SwingUtilities.invokeAndWait(() -> cb.setSelectedItem(item));
        waitFor(() -> logWindow.logText.getText().contains(loaded));
    }

    static MolWindow openBin(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_MOVED, x, y);
        mouse(MouseEvent.MOUSE_CLICKED, x, y);
        // The lock is set only in the worker's done after the window is shown, so once it holds
        // the MolWindow titled x-y exists.
        waitFor(() -> imageHandler.isLockOn);
        for (Window w : Window.getWindows()) {
            if (w instanceof MolWindow && (x + "-" + y).equals(((MolWindow) w).getTitle()) && w.isShowing()) {
                return (MolWindow) w;
            }
        }
        throw new AssertionError("no MolWindow " + x + "-" + y);
    }

    static JList list(MolWindow mw) throws Exception {
        // The molecule table is the pane's content, a JList.
        return (JList) ((chemaxon.marvin.beans.MViewPane) field(mw, "mvpane")).getContentPane();
    }

    @Test
    public void t01_startShowsTheFirstDatabaseAndMap() throws Exception {
        JComboBox db = field(am, "cbDB");
        JComboBox map = field(am, "cbMap");
        // Three databases and seven maps, with ZINC and Ring Count chosen first.
        assertEquals(3, db.getItemCount());
        assertEquals("ZINC", db.getSelectedItem());
        assertEquals(7, map.getItemCount());
        assertEquals("Ring Count", map.getSelectedItem());
        assertTrue(am.imgHandl.isShowing());
        assertTrue(db.isEnabled());
    }

    @Test
    public void t02_readBinFollowsTheMouse() throws Exception {
        mouse(MouseEvent.MOUSE_MOVED, 6, 10);
        // Bin 6,10 holds one molecule, aspirin, so it is the average molecule, the average is 1.0
        // and the deviation 0.0.
        waitFor(() -> appletMain.mViewPane.getM(0) != null && ASPIRIN.equals(appletMain.mViewPane.getM(0).toFormat("smiles")));
        assertEquals("6,10", appletMain.coOrdinateDisplay.getText());
        assertEquals("1", appletMain.densityDisplay.getText());
        assertEquals("1.0", appletMain.displayAverage.getText());
        assertEquals("0.0", appletMain.displayStdev.getText());
        // Empty bin 0,0 shows density 0 and a blank average.
        mouse(MouseEvent.MOUSE_MOVED, 0, 0);
        assertEquals("0,0", appletMain.coOrdinateDisplay.getText());
        assertEquals("0", appletMain.densityDisplay.getText());
        assertEquals("", appletMain.displayAverage.getText());
    }

    @Test
    public void t03_zoomKeepsTheCentreWithinLimits() throws Exception {
        // 580 becomes 870 by the button, then 1305 by one wheel notch with rotation -1; ten more
        // zoom-ins stop at 8*580 = 4640 and ten zoom-outs at 580.
        int min = imageHandler.minZoomtoKeep_X;
        click("zoomInButton");
        assertEquals(min * 3 / 2, imageHandler.display_imageSizeX);
        SwingUtilities.invokeAndWait(() -> appletMain.panelForImage.dispatchEvent(new MouseWheelEvent(appletMain.panelForImage,
                MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
        assertEquals(min * 9 / 4, imageHandler.display_imageSizeX);
        // After scrolling, a zoom must keep the centre's fraction of the map within 0.01.
        SwingUtilities.invokeAndWait(() -> appletMain.scrVP.setViewPosition(new Point(300, 300)));
        double fx = appletMain.scrVP.getViewRect().getCenterX() / imageHandler.display_imageSizeX;
        click("zoomInButton");
        assertEquals(fx, appletMain.scrVP.getViewRect().getCenterX() / imageHandler.display_imageSizeX, 0.01);
        for (int i = 0; i < 10; i++) {
            click("zoomInButton");
        }
        assertEquals(8 * min, imageHandler.display_imageSizeX);
        for (int i = 0; i < 10; i++) {
            click("zoomOutButton");
        }
        assertEquals(min, imageHandler.display_imageSizeX);
    }

    @Test
    public void t04_resetUnlessLocked() throws Exception {
        click("zoomInButton");
        // While locked, reset and zoom do nothing, so the size stays at one zoom-in, 870.
        imageHandler.isLockOn = true;
        click("resetButton");
        click("zoomInButton");
        assertEquals(imageHandler.minZoomtoKeep_X * 3 / 2, imageHandler.display_imageSizeX);
        // Unlocked, reset restores the smallest size and scrolls to the top-left.
        imageHandler.isLockOn = false;
        click("resetButton");
        assertEquals(imageHandler.minZoomtoKeep_X, imageHandler.display_imageSizeX);
        assertEquals(imageHandler.minZoomtoKeep_Y, imageHandler.display_imageSizeY);
        assertEquals(new Point(0, 0), appletMain.scrVP.getViewPosition());
    }

    @Test
    public void t05_viewLog() throws Exception {
        // A message logged before the window is shown must still appear in it.
        logWindow.updateLog("a message\n");
        click("checkBoxForLog");
        assertTrue(am.log.isVisible());
        assertTrue(logWindow.logText.getText().contains("a message"));
        click("checkBoxForLog");
        assertFalse(am.log.isVisible());
    }

    @Test
    public void t06_mapTraceFollowsZoomAndScroll() throws Exception {
        click("checkBoxmapTrace");
        assertTrue(am.mt.isVisible());
        // At the smallest size the whole map fits the view, so the clipped rectangle covers the
        // whole 200 by 200 thumbnail.
        assertEquals(new Rectangle(0, 0, 200, 200), am.mt.rect);
        click("zoomInButton");
        click("zoomInButton");
        // At 1305 pixels, scrolling a quarter across puts the rectangle near x=50 and makes it
        // narrower than the thumbnail.
        SwingUtilities.invokeAndWait(() -> appletMain.scrVP.setViewPosition(new Point(imageHandler.display_imageSizeX / 4, 0)));
        assertEquals(50.0, am.mt.rect.x, 1.0);
        assertTrue(am.mt.rect.width < 200);
        // Reset and hiding the trace leave the shared applet as later tests expect it.
        click("resetButton");
        click("checkBoxmapTrace");
    }

    @Test
    public void t07_markersPlacedAndCleared() throws Exception {
        // MapMarker arms one marker; map point 0,0 is array point (0,19), and placing it must not
        // lock the map.
        click("MapMarker");
        mouse(MouseEvent.MOUSE_CLICKED, 0, 0);
        assertEquals(Arrays.asList(new Point(0, 19)), am.imgHandl.markers);
        assertFalse(imageHandler.isLockOn);
        click("removeMapMarkers");
        assertTrue(am.imgHandl.markers.isEmpty());
    }

    @Test
    public void t08_openBinMarksAndLocksTheMap() throws Exception {
        // A click on empty bin 0,0 neither opens nor locks.
        mouse(MouseEvent.MOUSE_CLICKED, 0, 0);
        assertFalse(imageHandler.isLockOn);
        MolWindow mw = openBin(6, 10);
        assertEquals(1, list(mw).getModel().getSize());
        assertEquals("ZINC00000053 13", ((chemaxon.marvin.beans.MViewPane) field(mw, "mvpane")).getM(0).getName());
        // Bin 6,10 is marked at array row 9.
        assertTrue(am.imgHandl.markers.contains(new Point(6, 9)));
        assertTrue(appletMain.msgForLockingAndBinMarking.isVisible());
        // While locked, the readouts stay on the opened bin.
        mouse(MouseEvent.MOUSE_MOVED, 0, 0);
        assertEquals("6,10", appletMain.coOrdinateDisplay.getText());
        // Clicking the map unlocks it again.
        mouse(MouseEvent.MOUSE_CLICKED, 6, 10);
        assertFalse(imageHandler.isLockOn);
        mw.dispose();
    }

    @Test
    public void t09_lookUpAndMqnSearchOpenTheSelectedMolecule() throws Exception {
        MolWindow mw = openBin(6, 10);
        // Each test that opens a bin clicks it again to unlock, so later tests start unlocked.
        mouse(MouseEvent.MOUSE_CLICKED, 6, 10);
        logWindow.logText.setText("");
        // With nothing selected, the look-up button must show MolWindow.smw.
        SwingUtilities.invokeAndWait(((AbstractButton) field(mw, "lookInDatabse"))::doClick);
        assertTrue(MolWindow.smw.isVisible());
        JList l = list(mw);
        SwingUtilities.invokeAndWait(() -> l.setSelectedIndex(0));
        SwingUtilities.invokeAndWait(((AbstractButton) field(mw, "lookInDatabse"))::doClick);
        // With the first molecule selected, both buttons must log an Opening line.
        SwingUtilities.invokeAndWait(((AbstractButton) field(mw, "doMqnSearch"))::doClick);
        assertTrue(logWindow.logText.getText().contains("Opening http://zinc.docking.org/substance/ZINC00000053\n"));
        assertTrue(logWindow.logText.getText().contains("Opening " + appletMain.server + "/ZINC_UCSF/index.html?" + ASPIRIN + "\n"));
        mw.dispose();
    }

    @Test
    public void t10_saveBinWritesTheServedFile() throws Exception {
        MolWindow mw = openBin(6, 10);
        mouse(MouseEvent.MOUSE_CLICKED, 6, 10);
        File saved = File.createTempFile("bin", ".gz");
        MolWindow.saveBinMols save = mw.new saveBinMols(mw.file, saved.getPath());
        save.execute();
        save.get();
        mw.dispose();
        // The saved bytes must equal the served file, still gzip.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/www/dbases/ZINC/bins/6/10")), Files.readAllBytes(saved.toPath())));
        saved.delete();
    }

    @Test
    public void t11_displayOptionsChangeTheTable() throws Exception {
        MolWindow mw = openBin(6, 10);
        mouse(MouseEvent.MOUSE_CLICKED, 6, 10);
        JList l = list(mw);
        JLabel cell = (JLabel) l.getCellRenderer().getListCellRendererComponent(l, l.getModel().getElementAt(0), 0, false, false);
        assertTrue(cell.getText().contains("ZINC00000053"));
        // The menu's first item must drop the ID from the table's cell text.
        SwingUtilities.invokeAndWait(((AbstractButton) ((JMenu) field(mw, "menu")).getItem(0))::doClick);
        cell = (JLabel) l.getCellRenderer().getListCellRendererComponent(l, l.getModel().getElementAt(0), 0, false, false);
        assertFalse(cell.getText().contains("ZINC00000053"));
        mw.dispose();
    }

    @Test
    public void t12_crowdedBinShowsAnEvenlySpaced1000() throws Exception {
        // A second server on a free port serves a bin of 2500 gzip lines.
        HttpServer crowded = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        crowded.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
                for (int i = 0; i < 2500; i++) {
                    out.write(("C ID" + i + " 1\n").getBytes());
                }
            }
        });
        crowded.start();
        String server = appletMain.server;
        // The applet's server is swapped for this test and restored in finally, so later tests
        // reach the first server.
        appletMain.server = "http://localhost:" + crowded.getAddress().getPort();
        try {
            MolWindow mw = new MolWindow();
            mw.setMolsFile("/dbases/ZINC/bins/0/0");
            chemaxon.marvin.beans.MViewPane pane = field(mw, "mvpane");
            // 1000 of 2500 lines are kept, entry i being line i*2500/1000 rounded down: 1 gives
            // ID2 and 999 gives ID2497.
            assertEquals(1000, list(mw).getModel().getSize());
            assertEquals("ID2 1", pane.getM(1).getName());
            assertEquals("ID2497 1", pane.getM(999).getName());
            assertTrue(appletMain.displayInfoOnBinView.isVisible());
            mw.dispose();
        } finally {
            appletMain.server = server;
            crowded.stop(0);
        }
    }

    @Test
    public void t13_chooseDatabaseThenItsLargeMoleculeBinShowsNames() throws Exception {
        Object locate = am.locateMolWindow;
        JComboBox map = field(am, "cbMap");
        // Records whether each cbMap event during the switch arrives on the event thread; all
        // must.
        ArrayList<Boolean> onEventThread = new ArrayList<Boolean>();
        ItemListener listener = e -> onEventThread.add(SwingUtilities.isEventDispatchThread());
        map.addItemListener(listener);
        chooseAndWait("cbDB", "Pubchem.60", "Loading map \"Ring Count\" completed");
        map.removeItemListener(listener);
        assertFalse(onEventThread.isEmpty());
        assertFalse(onEventThread.contains(false));
        assertEquals("Pubchem.60", appletMain.dbName);
        assertEquals(new Point(20, 20), appletMain.mapSize);
        assertEquals(3, appletMain.dens[9][14]);
        assertEquals(7, map.getItemCount());
        // The locate window is rebuilt for the new database.
        assertNotSame(locate, am.locateMolWindow);
        MolWindow mw = openBin(9, 5);
        mouse(MouseEvent.MOUSE_CLICKED, 9, 5);
        chemaxon.marvin.beans.MViewPane pane = field(mw, "mvpane");
        // The large-molecule bin lists its three molecules by name with empty structures, shows
        // the warning label and names the button after the database.
        assertEquals(3, list(mw).getModel().getSize());
        assertEquals("", pane.getM(0).toFormat("smiles"));
        assertEquals("12560 51", pane.getM(0).getName());
        assertTrue(((Component) field(mw, "largeMolWarningLabel")).isShowing());
        assertEquals("Look In Pubchem", ((AbstractButton) field(mw, "lookInDatabse")).getText());
        mw.dispose();
    }

    @Test
    public void t14_chooseMapLoadsItsAverages() throws Exception {
        chooseAndWait("cbMap", "Occupancy", "Loading map \"Occupancy\" completed");
        // The Occupancy average at [9][14] is 3; the picture has one pixel a bin, 20 wide, and the
        // map trace shows the same image.
        assertEquals(3f, appletMain.avg[9][14], 0);
        assertEquals(20, appletMain.buffImg.getWidth());
        assertEquals(appletMain.img, am.mt.map);
    }

    @Test
    public void t15_locateMolecule() throws Exception {
        click("removeMapMarkers");
        Object locate = am.locateMolWindow;
        javax.swing.JTextField molecule = field(locate, "molecule");
        // Four inputs: empty, an unreadable ring, a molecule too large to fall on the map, and
        // aspirin; each must log exactly its line.
        for (String smiles : new String[]{"", "C1CC", "C(C)(C)(C)" + String.join("", java.util.Collections.nCopies(60, "CC(C)(C)")), ASPIRIN}) {
            logWindow.logText.setText("");
            molecule.setText(smiles);
            SwingUtilities.invokeAndWait(((AbstractButton) field(locate, "submit"))::doClick);
            String log = logWindow.logText.getText();
            if (smiles.isEmpty()) {
                assertEquals("Please enter a molecule first!\n", log);
            } else if (smiles.equals("C1CC")) {
                assertEquals("The server could not read the molecule \"C1CC\"\n", log);
            } else if (smiles.equals(ASPIRIN)) {
                assertEquals("Molecule \"" + ASPIRIN + "\" located at 2,8\n", log);
            } else {
                assertTrue(log, log.endsWith("lies outside the map\n"));
            }
        }
        // Only aspirin is marked: map point 2,8 is array point (2,11) on 20 rows.
        assertEquals(Arrays.asList(new Point(2, 11)), am.imgHandl.markers);
        // Controls are enabled again after every submit, failed or not.
        assertTrue(((JComboBox) field(am, "cbDB")).isEnabled());
    }

    @Test
    public void t16_mapListOfMolecules() throws Exception {
        click("removeMapMarkers");
        // The middle line cannot be read, so two of three are located and marked, and the failure
        // is logged with its line.
        ArrayList<String> mols = new ArrayList<String>(Arrays.asList(ASPIRIN + " 2244", "not-a-smiles", "c1ccccc1 241"));
        new mapListOfMolecules(am, am.imgHandl, mols).actionPerformed();
        msgForLockingAndBinMarking msg = new dialogMsg();
        assertEquals("2 of 3 molecules located on the map", msg.msg.getText());
        assertTrue(msg.isVisible());
        assertEquals(Arrays.asList(new Point(2, 11), new Point(1, 10)), am.imgHandl.markers);
        assertTrue(logWindow.logText.getText().contains("line \"not-a-smiles\""));
    }

    @Test
    public void t17_gdb13BinWindowHasNoLookUp() throws Exception {
        // In GDB-13 a bin window hides the look-up button, and handlerForLargeMolecules called
        // directly lists molecules by name.
        chooseAndWait("cbDB", "GDB-13", "Loading map \"Ring Count\" completed");
        MolWindow mw = openBin(11, 7);
        mouse(MouseEvent.MOUSE_CLICKED, 11, 7);
        assertFalse(((Component) field(mw, "lookInDatabse")).isShowing());
        assertEquals("MQN search In GDB-13", ((AbstractButton) field(mw, "doMqnSearch")).getText());
        assertEquals(3, list(mw).getModel().getSize());
        mw.handlerForLargeMolecules("/dbases/GDB-13/bins/11/7");
        chemaxon.marvin.beans.MViewPane pane = field(mw, "mvpane");
        assertEquals("GDB13-32300355", pane.getM(0).getName());
        mw.dispose();
    }

    @Test
    public void t18_missingDataSaysWhatCouldNotBeLoaded() {
        // An unknown database must raise an exception naming the resource that could not be
        // loaded.
        try {
            new dbaseHandler().getMapSize("ChEMBL");
            fail();
        } catch (Exception e) {
            assertEquals("Could not load /dbases/ChEMBL/bins.txt.gz\n", e.getMessage());
        }
    }
}
