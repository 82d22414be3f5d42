/*
 * A Swing applet for browsing precomputed molecule maps. The user picks a database, then a map,
 * and the applet shows the map image in a scrollable panel with zoom, reset, markers, molecule
 * lookup and bulk mapping of a molecule list. Picking a database runs a background worker that
 * reads the map size and per-cell arrays, then fills the map list. The first map entry being
 * selected in turn runs a second worker that reads the average/deviation grids and the image, and
 * hands them to imageHandler and mapTrace. Results sit in public static fields, so the database
 * load must finish before any map load or zoom action.
 */
package CALNETIA;

import chemaxon.marvin.beans.MViewPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingWorker;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import locateYourMol.dialogMsg;
import locateYourMol.drawMolandSubmit;
import locateYourMol.mapListOfMolecules;

public class appletMain extends JApplet {

    /**
     * Public static widgets and data can be reached through the class without an applet instance;
     * every assignment to them replaces the single shared copy.
     */
    public static JButton MapMarker;
    private JComboBox cbDB;
    private JComboBox cbMap;
    private JCheckBox checkBoxForLog;
    private JCheckBox checkBoxmapTrace;
    public static JTextField coOrdinateDisplay;
    public static JTextField densityDisplay;
    public static JTextField displayAverage;
    public static JTextField displayStdev;
    private JButton locateMolButton;
    private JButton zoomInButton;
    private JButton jButton4;
    private JButton zoomOutButton;
    private JButton resetButton;
    private JButton mapListOfMolsButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel2;
    public static JPanel jPanel3;
    public JLabel labelForChemAxonLogo;
    public JLabel labelForUnibeLogo;
    /**
     * Marvin viewer bean placed inside jPanel3, the titled "Average Molecule" box; popups and
     * selection are turned off so it only displays.
     */
    public static MViewPane mViewPane;
    public static JPanel panelForImage;
    public JScrollPane scrPane;
    /**
     * Viewport of scrPane, which hosts panelForImage; assigned in initMyComponents and reset to
     * the top-left corner on database load and on Reset.
     */
    public static JViewport scrVP;
    public static int xtoDisplay;
    public static int ytoDisplay;
    public static int xforMatrix;
    public static int yforMatrix;
    public static String dbName;
    public static String mapName;
    /**
     * Grid dimensions of the current database, read first by the database worker; x and y size
     * every array loaded afterwards.
     */
    public static Point mapSize;
    /**
     * Map image as read from the database; img is the Toolkit Image built from it and is what
     * imageHandler and mapTrace receive.
     */
    public static BufferedImage buffImg;
    public static Image img;
    /**
     * Created anew on each database load, so it is null until the first load finishes; zoom,
     * marker and reset handlers call through it.
     */
    imageHandler imgHandl;
    public static JButton removeMapMarkers;
    /**
     * Base server address, taken from the system property calnetia.server and falling back to the
     * built-in default when that property is absent.
     */
    public static String server = System.getProperty("calnetia.server", "http://203.0.113.10:8080");

    @Override
    public void init() {
        
        // pgb is a static field set at class load, so it already exists here, before any component
        // is built.
        pgb.setLocationRelativeTo(this);
        //note the ordering of next 2 statements is important as initMyComponents needs the components created in initComponents
        initComponents();
        initMyComponents();
        cbDB.setRenderer(new MyComboBoxRendererForDatabase());
        cbMap.setRenderer(new MyComboBoxRendererForMaps());
        panelForImage.setBackground(Color.BLACK);
        log = new logWindow();
        // Wheel scrolling is switched off so that the wheel listener on panelForImage zooms the
        // map instead of scrolling the viewport.
        scrPane.setWheelScrollingEnabled(false);
        addlogosAndMapMapMarkers();
        setToolTip();
        // displayInfoOnBinView's constructor can throw InterruptedException; on failure the error
        // is only logged and the static field stays null.
        try {
            displayInfoOnBinView = new displayInfoOnBinView();
        } catch (InterruptedException ex) {
            Logger.getLogger(appletMain.class.getName()).log(Level.SEVERE, null, ex);
        }
        msgForLockingAndBinMarking = new msgForLockingAndBinMarking();
    }

    /**
     * Builds every widget, routes each listener to a private handler method, and lays out the
     * applet as the map scroll pane on the left and a fixed-width control panel on the right.
     */
    private void initComponents() {

        jButton4 = new JButton();
        scrPane = new JScrollPane();
        panelForImage = new JPanel();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        mViewPane = new MViewPane();
        cbDB = new JComboBox();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        cbMap = new JComboBox();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        displayAverage = new JTextField();
        jLabel6 = new JLabel();
        displayStdev = new JTextField();
        jLabel7 = new JLabel();
        coOrdinateDisplay = new JTextField();
        densityDisplay = new JTextField();
        locateMolButton = new JButton();
        zoomInButton = new JButton();
        zoomOutButton = new JButton();
        resetButton = new JButton();
        checkBoxForLog = new JCheckBox();
        labelForChemAxonLogo = new JLabel();
        labelForUnibeLogo = new JLabel();
        checkBoxmapTrace = new JCheckBox();
        MapMarker = new JButton();
        removeMapMarkers = new JButton();
        mapListOfMolsButton = new JButton();

        jButton4.setText("jButton3");

        // Both scroll bars are always shown; the horizontal policy is set later in
        // initMyComponents, so the viewport size does not jump when the map size changes.
        scrPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrPane.setDebugGraphicsOptions(javax.swing.DebugGraphics.NONE_OPTION);
        scrPane.setDoubleBuffered(true);
        scrPane.addMouseWheelListener(new MouseWheelListener() {

            public void mouseWheelMoved(MouseWheelEvent evt) {
                scrPaneMouseWheelMoved(evt);
            }
        });
        scrPane.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                scrPaneMouseClicked(evt);
            }

            public void mousePressed(MouseEvent evt) {
                scrPaneMousePressed(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                scrPaneMouseReleased(evt);
            }
        });
        scrPane.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseDragged(MouseEvent evt) {
                scrPaneMouseDragged(evt);
            }

            public void mouseMoved(MouseEvent evt) {
                scrPaneMouseMoved(evt);
            }
        });

        panelForImage.setDebugGraphicsOptions(javax.swing.DebugGraphics.BUFFERED_OPTION);
        panelForImage.setFocusable(false);
        // The wheel listener on the image panel is the one that zooms; see
        // panelForImageMouseWheelMoved.
        panelForImage.addMouseWheelListener(new MouseWheelListener() {

            public void mouseWheelMoved(MouseWheelEvent evt) {
                panelForImageMouseWheelMoved(evt);
            }
        });
        panelForImage.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                panelForImageMouseClicked(evt);
            }

            public void mousePressed(MouseEvent evt) {
                panelForImageMousePressed(evt);
            }

            public void mouseReleased(MouseEvent evt) {
                panelForImageMouseReleased(evt);
            }
        });
        panelForImage.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseDragged(MouseEvent evt) {
                panelForImageMouseDragged(evt);
            }
        });

        // addGap(0, 745, MAX) gives the empty panel a preferred size of 745 by 664 while letting
        // it shrink to 0 or grow without limit; the map image is drawn into it later.
        GroupLayout panelForImageLayout = new GroupLayout(panelForImage);
        panelForImage.setLayout(panelForImageLayout);
        panelForImageLayout.setHorizontalGroup(
                panelForImageLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 745, Short.MAX_VALUE));
        panelForImageLayout.setVerticalGroup(
                panelForImageLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 664, Short.MAX_VALUE));

        // Making panelForImage the viewport view is what lets scrVP scroll over the map.
        scrPane.setViewportView(panelForImage);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setPreferredSize(new java.awt.Dimension(250, 550));

        jPanel3.setBorder(BorderFactory.createTitledBorder("Average Molecule"));
        jPanel3.setPreferredSize(new java.awt.Dimension(200, 200));
        jPanel3.setLayout(new BorderLayout());

        mViewPane.setPopupMenusEnabled(false);
        mViewPane.setSelectable(false);
        // Forwards to mViewPaneActionPerformed, which has an empty body.
        mViewPane.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mViewPaneActionPerformed(evt);
            }
        });
        jPanel3.add(mViewPane, BorderLayout.CENTER);

        // Item events drive database loading; see cbDBItemStateChanged for why only SELECTED
        // events count.
        cbDB.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                cbDBItemStateChanged(evt);
            }
        });

        jLabel1.setText("DB:");

        jLabel2.setText("Map:");

        // Map loading is driven by the item listener; the action listener forwards to
        // cbMapActionPerformed, which has an empty body.
        cbMap.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                cbMapItemStateChanged(evt);
            }
        });
        cbMap.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cbMapActionPerformed(evt);
            }
        });

        jLabel4.setText("Density (mols):");
        jLabel4.setToolTipText("Molecules per Pixel");

        jLabel5.setText("Average:");

        // The four value fields are read-only displays; their action handlers do nothing.
        displayAverage.setEditable(false);
        displayAverage.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                displayAverageActionPerformed(evt);
            }
        });

        jLabel6.setText("Deviation:");

        displayStdev.setEditable(false);
        displayStdev.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                displayStdevActionPerformed(evt);
            }
        });

        jLabel7.setText("Coordinates:");

        coOrdinateDisplay.setEditable(false);
        coOrdinateDisplay.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                coOrdinateDisplayActionPerformed(evt);
            }
        });

        densityDisplay.setEditable(false);
        densityDisplay.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                densityDisplayActionPerformed(evt);
            }
        });

        locateMolButton.setText("LocateMol");
        locateMolButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                locateMolButtonActionPerformed(evt);
            }
        });

        zoomInButton.setText(" zoom + ");
        zoomInButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                zoomInButtonActionPerformed(evt);
            }
        });

        zoomOutButton.setText(" zoom -");
        zoomOutButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                zoomOutButtonActionPerformed(evt);
            }
        });

        resetButton.setText("Reset");
        resetButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                resetButtonActionPerformed(evt);
            }
        });

        checkBoxForLog.setText("View Log");
        checkBoxForLog.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                checkBoxForLogActionPerformed(evt);
            }
        });
        checkBoxmapTrace.setText("Map Trace");
        checkBoxmapTrace.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                checkBoxmapTraceActionPerformed(evt);
            }
        });
        MapMarker.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                MapMarkerActionPerformed(evt);
            }
        });
        // The component name lets this button be found by name; no other button here gets one.
        removeMapMarkers.setName("removeMapMarkers");
        removeMapMarkers.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                removeMapMarkersActionPerformed(evt);
            }
        });

        mapListOfMolsButton.setText("Map List of Mols");
        mapListOfMolsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                mapListOfMolsButtonActionPerformed(evt);
            }
        });

        // Control column: database box, coordinate and density fields, the button grid, the
        // average-molecule box (238 wide, 225 tall), the map box with its value fields, the check
        // boxes, and finally the marker buttons and logos.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(MapMarker, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE).addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(removeMapMarkers, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE).addGap(6, 6, 6).addComponent(labelForUnibeLogo, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED).addComponent(labelForChemAxonLogo, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE).addGap(32, 32, 32))
                .addGroup(jPanel2Layout.createSequentialGroup().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addGroup(GroupLayout.Alignment.LEADING, jPanel2Layout.createSequentialGroup().addComponent(jLabel1).addPreferredGap(ComponentPlacement.RELATED).addComponent(cbDB, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel6)
                .addComponent(jLabel2).addComponent(jLabel5).addComponent(checkBoxForLog))
                .addPreferredGap(ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(checkBoxmapTrace).addComponent(displayStdev).addComponent(displayAverage).addComponent(cbMap, 0, 147, Short.MAX_VALUE)))
                .addGroup(jPanel2Layout.createSequentialGroup().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jLabel7).addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(zoomOutButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(zoomInButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addGap(18, 18, 18).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(densityDisplay).addComponent(coOrdinateDisplay).addComponent(locateMolButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(resetButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(mapListOfMolsButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, 238, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1)
                .addComponent(cbDB, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel7).addComponent(coOrdinateDisplay, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel4).addComponent(densityDisplay, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(locateMolButton).addComponent(zoomInButton)).addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(zoomOutButton).addComponent(mapListOfMolsButton)).addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(resetButton).addGap(2, 2, 2).addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel2)
                .addComponent(cbMap, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel5).addComponent(displayAverage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel6).addComponent(displayStdev, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(24, 24, 24)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(checkBoxForLog).addComponent(checkBoxmapTrace)).addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(labelForUnibeLogo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(labelForChemAxonLogo, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)))
                .addGroup(jPanel2Layout.createSequentialGroup().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(removeMapMarkers, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                .addComponent(MapMarker, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)).addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap()));
        // The scroll pane takes all spare width (preferred 604, unbounded max), while the control
        // panel stays at its preferred 258 pixels.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap()
                .addComponent(scrPane, GroupLayout.DEFAULT_SIZE, 604, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 258, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, 682, Short.MAX_VALUE).addComponent(scrPane)).addContainerGap()));
    }

    /**
     * Runs when a database is chosen. It disables the UI, reads the database's grid data off the
     * event thread, then rebuilds the image handler and locate window and refills the map list.
     */
    private void cbDBItemStateChanged(ItemEvent evt) {
        // A selection change fires DESELECTED for the old item and SELECTED for the new one; only
        // the second starts a load, so each choice reads the database once.
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            return; //do Nothing for this
        }
        // The whole applet stays disabled until the map worker's finally block, or this worker's
        // catch, turns it back on.
        setEnabled(false);
        toggleDuringWork(false);
        dbName = (String) cbDB.getSelectedItem();
        new SwingWorker<Object, Object>() {

            @Override
            protected Object doInBackground() throws Exception {
                // The map size is read first because the other three reads need it as an argument.
                mapSize = dbh.getMapSize(dbName);
                dens = dbh.getDensities(dbName, mapSize);
                avgmols = dbh.getAvgMols(dbName, mapSize);
                avgmolInfo = dbh.getAvgMolInfo(dbName, mapSize);
                return null;
            }

            // the components change on the event thread, once the data is read
            @Override
            public void done() {
                // get() rethrows any exception from doInBackground wrapped in an
                // ExecutionException, so failures are handled here on the event thread.
                try {
                    get();
                    // The viewport goes back to the origin before a handler sized for the new map
                    // is attached.
                    scrVP.setViewPosition(new Point(0, 0));
                    imgHandl = new imageHandler(mapSize.x, mapSize.y, scrVP, panelForImage);
                    // The locate window is built around imgHandl, so it is rebuilt for the new
                    // handler; any open old window is hidden first.
                    if (locateMolWindow == null) {
                        locateMolWindow = new drawMolandSubmit(am, imgHandl);
                    } else {
                        locateMolWindow.setVisible(false);
                        locateMolWindow = new drawMolandSubmit(am, imgHandl);
                    }
                    // removeAllItems fires a DESELECTED event, which is ignored. Adding the first
                    // name to the now empty box selects it and fires SELECTED, which starts the
                    // map worker. This happens only after mapSize has been set above.
                    cbMap.removeAllItems();
                    for (String map : dbh.mapsOfDB(dbName)) {
                        cbMap.addItem(map);
                    }
                } catch (Exception e) {
                    // ExecutionException is unwrapped so that the log shows the message of the
                    // exception actually thrown by the database call.
                    logWindow.updateLog((e instanceof ExecutionException ? e.getCause() : e).getMessage());
                    toggleDuringWork(true);
                    pgb.setVisible(false);
                    setEnabled(true);
                }
                logWindow.updateLog("Loading dbName \"" + dbName + "\"" + " completed \n");
            }
        }.execute();
    }

    /**
     * Loads the chosen map of the current database: the average and deviation grids plus the map
     * image. It then passes the image to imageHandler and mapTrace and turns the UI back on.
     */
    private void cbMapItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.DESELECTED) {
            return; //do Nothing for this
        }
        // The progress window is shown only if it is not already visible.
        if (!pgb.isVisible()) {
            pgb.setVisible(true);
        }
        toggleDuringWork(false);
        // The database name is read again so this worker pairs the map with the database now
        // selected.
        dbName = (String) cbDB.getSelectedItem();
        mapName = (String) cbMap.getSelectedItem();
        new SwingWorker<Object, Object>() {

            @Override
            protected Object doInBackground() throws Exception {
                avg = new float[mapSize.x][mapSize.y];
                stdev = new float[mapSize.x][mapSize.y];
                // The call returns two grids in one array: index 0 is the per-cell average and
                // index 1 the per-cell deviation, each mapSize.x by mapSize.y.
                float[][][] arr = dbh.getAvgStdevOfMap(dbName, mapName, mapSize);
                avg = arr[0];
                stdev = arr[1];
                buffImg = dbh.getMapAsImg(dbName, mapName);
                // The database returns a BufferedImage, which is turned into a Toolkit Image for
                // the handler and the trace window.
                img = toImage(buffImg);
                return null;
            }

            @Override
            public void done() {
                try {
                    get();
                    // Relies on imgHandl having been built by the database load that filled this
                    // map list.
                    imgHandl.setImage(img);
                    toggleDuringWork(true);
                    mt.setmapForTrace(img, mapSize.x, mapSize.y);
                    // The listener is removed before it is added so that repeated map loads leave
                    // mt registered on the viewport once, not once per load.
                    scrVP.removeChangeListener(mt);
                    scrVP.addChangeListener(mt);
                    mt.updateRectangle();
                } catch (Exception e) {
                    logWindow.updateLog((e instanceof ExecutionException ? e.getCause() : e).getMessage());
                    pgb.setVisible(false);
                } finally {
                    // The finally block re-enables the controls and the applet on success and on
                    // failure. It also undoes the setEnabled(false) done by the database handler.
                    toggleDuringWork(true);
                    pgb.setVisible(false);
                    setEnabled(true);
                    mt.setAlwaysOnTop(true);
                }
                logWindow.updateLog("Loading map \"" + mapName + "\"" + " completed \n");
            }
        }.execute();
    }

    private void scrPaneMouseMoved(MouseEvent evt) {
    }

    private void scrPaneMouseDragged(MouseEvent evt) {
    }

    private void scrPaneMouseReleased(MouseEvent evt) {
    }

    private void scrPaneMousePressed(MouseEvent evt) {
    }

    private void scrPaneMouseClicked(MouseEvent evt) {
    }

    private void scrPaneMouseWheelMoved(MouseWheelEvent evt) {
    }

    private void panelForImageMouseClicked(MouseEvent evt) {
    }

    private void panelForImageMousePressed(MouseEvent evt) {
    }

    private void panelForImageMouseReleased(MouseEvent evt) {
    }

    private void panelForImageMouseDragged(MouseEvent evt) {
    }

    /**
     * A negative rotation (wheel turned away from the user) zooms in; zero or positive zooms out.
     * For example, -1 zooms in and 1 zooms out.
     */
    private void panelForImageMouseWheelMoved(MouseWheelEvent evt) {
        if (evt.getWheelRotation() < 0) {
            imgHandl.zoomIn();
        } else {
            imgHandl.zoomOut();
        }
    }

    /**
     * Both zoom buttons call into imgHandl, so they depend on a database having been loaded.
     */
    private void zoomInButtonActionPerformed(ActionEvent evt) {
        imgHandl.zoomIn();
    }

    private void zoomOutButtonActionPerformed(ActionEvent evt) {
        imgHandl.zoomOut();
    }

    /**
     * Shows the locate window built during the last database load, at a fixed size of 450 by 470.
     */
    private void locateMolButtonActionPerformed(ActionEvent evt) {
        locateMolWindow.setSize(450, 470);
        locateMolWindow.setVisible(true);
    }

    /**
     * Returns to the initial view. The viewport goes back to the origin, the shared display size
     * is set to the minimum-zoom size, and the current image is passed back to the handler.
     */
    private void resetButtonActionPerformed(ActionEvent evt) {
        // While imageHandler reports its lock as on, Reset does nothing.
        if (imageHandler.isLockOn) {
            return;
        }
        scrVP.setViewPosition(new Point(0, 0));
        try {
            logWindow.updateLog("Resetting the Map!..");
            // These static fields are shared with imageHandler, so they must be set before
            // setImage is called.
            imageHandler.display_imageSizeX = imageHandler.minZoomtoKeep_X;
            imageHandler.display_imageSizeY = imageHandler.minZoomtoKeep_Y;
            imgHandl.setImage(img);
            logWindow.updateLog("done!\n");
        } catch (Exception ex) {
            Logger.getLogger(appletMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The log window's visibility follows the check box state on every click.
     */
    private void checkBoxForLogActionPerformed(ActionEvent evt) {
        if (checkBoxForLog.isSelected()) {
            log.setVisible(true);
        } else {
            log.setVisible(false);
        }
    }

    /**
     * The map trace window's visibility follows its check box state in the same way.
     */
    private void checkBoxmapTraceActionPerformed(ActionEvent evt) {
        if (checkBoxmapTrace.isSelected()) {
            mt.setVisible(true);
        } else {
            mt.setVisible(false);
        }
    }

    private void cbMapActionPerformed(ActionEvent evt) {
    }

    private void displayAverageActionPerformed(ActionEvent evt) {
    }

    private void displayStdevActionPerformed(ActionEvent evt) {
    }

    private void densityDisplayActionPerformed(ActionEvent evt) {
    }

    private void coOrdinateDisplayActionPerformed(ActionEvent evt) {
    }

    private void mViewPaneActionPerformed(ActionEvent evt) {
    }

    /**
     * Sets the handler's placeMarker flag; the map panel's own handling then uses it.
     */
    private void MapMarkerActionPerformed(ActionEvent evt) {
        imgHandl.placeMarker = true;
    }

    /**
     * Clearing markers is left entirely to imgHandl.
     */
    private void removeMapMarkersActionPerformed(ActionEvent evt) {
        imgHandl.clearMarkers();
    }

    /**
     * Lets the user pick a text file, reads its lines as molecules, and passes them to
     * mapListOfMolecules to plot on the current map. A done dialog follows when mapping succeeds.
     */
    private void mapListOfMolsButtonActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setSize(300, 200);
        // The dialog's return value is not checked; a missing selection is caught below by the
        // null test on the file.
        fc.showOpenDialog(this);
        File file = null;
        try {
            file = fc.getSelectedFile();
        } catch (Exception e) {
            return;
        }
        // No file chosen means nothing to map, so the method returns.
        if (file == null) {
            return;
        }

        // read at most 1000 molecules from the chosen file
        ArrayList<String> mols = new ArrayList<String>();
        // Each line is kept as one molecule string. For example, a 2500-line file yields its first
        // 1000 lines. If reading fails, the error is logged and the lines read so far are still
        // mapped.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String str;
            while ((str = br.readLine()) != null) {
                mols.add(str);
                // The check comes after the add, so the list ends at exactly 1000 entries.
                if (1000 <= mols.size()) {
                    break;
                }
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(appletMain.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(appletMain.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            // am is passed rather than this because the mapper needs the applet, not this method's
            // context.
            mapListOfMolecules mp = new mapListOfMolecules(am, imgHandl, mols);
            mp.actionPerformed();
            new dialogMsg();
        } catch (Exception e) {
            // Any failure while mapping is written to the log window instead of being thrown to
            // Swing.
            logWindow.updateLog("Could not map the list of molecules: " + e + "\n");
        }
    }
    /**
     * Instance initializers run before init, so dbh and am are ready when init starts. The static
     * arrays below are rewritten by each database or map load.
     */
    dbaseHandler dbh = new dbaseHandler();
    public static int[][] dens;
    public static String[][] avgmols;
    public static String[][] avgmolInfo;
    public static float[][] avg;
    public static float[][] stdev;
    drawMolandSubmit locateMolWindow;
    logWindow log;
    mapTrace mt;
    static progressBarImage pgb = new progressBarImage();
    /**
     * Anonymous inner classes such as the SwingWorkers cannot use this to reach the applet, so
     * they use am instead.
     */
    appletMain am = this;
    static displayInfoOnBinView displayInfoOnBinView;
    static msgForLockingAndBinMarking msgForLockingAndBinMarking;

    /**
     * Runs after initComponents because it reads scrPane and cbDB. Adding the first database name
     * selects it, so the database load starts from inside init.
     */
    private void initMyComponents() {
        scrVP = scrPane.getViewport();
        scrPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        // mt is created here, before any load can finish, because the map worker's done() calls it
        // without a null check.
        mt = new mapTrace();
        try {
            // If listing databases fails, the exception is ignored and the box stays empty, so no
            // load starts.
            for (String dbname : dbh.listDBs()) {
                cbDB.addItem(dbname);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns the selectors, scroll pane, locate, zoom and reset controls on or off together. The
     * check boxes, marker buttons and list-mapping button are not affected.
     */
    public void toggleDuringWork(boolean state) {
        cbDB.setEnabled(state);
        cbMap.setEnabled(state);
        scrPane.setEnabled(state);
        locateMolButton.setEnabled(state);
        zoomInButton.setEnabled(state);
        zoomOutButton.setEnabled(state);
        resetButton.setEnabled(state);
    }

    /**
     * Builds a Toolkit Image from the BufferedImage's ImageProducer source.
     */
    public static Image toImage(BufferedImage bufferedImage) {
        return Toolkit.getDefaultToolkit().createImage(bufferedImage.getSource());
    }

    /*
     * Custom Tooltip renderer for this combobox
     */
    class MyComboBoxRendererForDatabase extends BasicComboBoxRenderer {

        /**
         * Tooltips are picked by list index, so their order must match the order in which
         * dbh.listDBs names the databases.
         */
        String[] tooltips = {"13~ M commercially-available compounds", "~ 24.5 Million molecules upto 60 Heavy Atom Count from Pubchem database", "~ 977 Million virtually possible molecules up to 13 atoms of CNOClS"};

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                // Swing renders the closed box's display cell with index -1, so the tooltip is set
                // only for rows in the open popup list.
                if (-1 < index) {
                    list.setToolTipText(tooltips[index]);
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(list.getFont());
            // The tooltip goes on the popup JList, not on the combo box, so it appears while the
            // list is hovered.
            setText((value == null) ? "" : value.toString());

            return this;
        }
    }

    /**
     * Renders map entries the same way as the database renderer, taking the selected row's tooltip
     * from tooltips01 by list index.
     */
    class MyComboBoxRendererForMaps extends BasicComboBoxRenderer {

        String[] tooltips01 = {"color coded by Ring Count", "color coded by total Ring Atom Count", "color coded by Rotatable Bond Count ", "color coded by Carbon Atom Count", "color coded by Hydrogen Bond Acceptor Count", "color coded by Total Heavy Atom Count", "color coded by Occupancy"};
        String[] tooltips02 = {"color coded by fraction of \"Hydrogen Bond Acceptor Atoms\" in Molecules", "color coded by fraction of \"Carbon Atoms\" in Molecules", "color coded by fraction of \"Ring Atoms \" in Molecules",
            "color coded by \"Category\" of Molecules", "color coded by \"Total Heavy Atom Count\"", "color coded by \"Occupancy\""};

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                if (-1 < index) {
                    list.setToolTipText(tooltips01[index]);
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(list.getFont());
            setText((value == null) ? "" : value.toString());

            return this;
        }
    }

    /**
     * Loads the two logos and the marker and erase-marker icons from the classpath. Any resource
     * that is missing is skipped, leaving that label or button without an icon.
     */
    void addlogosAndMapMapMarkers() {
        /*
         * following block is for chemAxonLogo
         */
        URL imageURL1 = getClass().getResource("/images/chemaxon.gif");
        if (imageURL1 != null) {
            ImageIcon icon = new ImageIcon(imageURL1);
            labelForChemAxonLogo.setIcon(icon);
        }
        imageURL1 = getClass().getResource("/images/unibe.jpg");
        if (imageURL1 != null) {
            ImageIcon icon = new ImageIcon(imageURL1);
            labelForUnibeLogo.setIcon(icon);
        }
        // The marker buttons have no text, so their tooltips and icons are set only when the image
        // is found.
        imageURL1 = getClass().getResource("/images/marker.png");
        if (imageURL1 != null) {
            ImageIcon icon = new ImageIcon(imageURL1);
            MapMarker.setToolTipText("To Use Marker: Click Here");
            MapMarker.setBorderPainted(false);
            MapMarker.setIcon(icon);
            MapMarker.setRolloverEnabled(true);
        }

        imageURL1 = getClass().getResource("/images/eraseMarker.png");
        if (imageURL1 != null) {
            ImageIcon icon = new ImageIcon(imageURL1);
            removeMapMarkers.setToolTipText("To clear Markers: Click Here");
            removeMapMarkers.setBorderPainted(false);
            removeMapMarkers.setIcon(icon);
            removeMapMarkers.setRolloverEnabled(true);
        }

    }

    /**
     * Hover help for the zoom, reset and locate buttons and the four value fields; the selectors
     * get theirs from their renderers.
     */
    void setToolTip() {
        zoomInButton.setToolTipText("zoom Inside the MAP");
        zoomOutButton.setToolTipText("zoom Outside the MAP");
        resetButton.setToolTipText("Reset the Map to Initial Size");
        locateMolButton.setToolTipText("Locate the Molecule on the Map");
        displayAverage.setToolTipText("Average Property at given Point");
        displayStdev.setToolTipText("Standard Deviation of Property at given Point");
        densityDisplay.setToolTipText("Number of Molecules Occupying the given Point");
        coOrdinateDisplay.setToolTipText("X-Y Coordinate for given Point on map");
    }
}
