/*
 * A Swing window that shows a table of molecules in a Marvin MViewPane and offers three actions:
 * open a database page for the selected cell, open an MQN search page for it, or save the whole
 * bin file locally. The constructor builds the widgets, then setOptions picks button texts and URL
 * prefixes from appletMain.dbName, then initMyComponents configures the table. Molecules arrive
 * either through setMolsFile, which reads real structures and samples them down to 1000, or
 * through handlerForLargeMolecules, which turns gzipped text lines into empty molecules that carry
 * only a name. Both record the bin path in the file field, which the save button later uses to
 * build a default name and to start a background download. The static smw frame is shared by all
 * windows and is shown whenever an action needs a selection and none exists.
 */
package CALNETIA;

import chemaxon.formats.MolImporter;
import chemaxon.marvin.beans.MViewPane;
import chemaxon.marvin.io.ArrayMDocSource;
import chemaxon.marvin.view.swing.TableOptions;
import chemaxon.marvin.view.swing.TableSupport;
import chemaxon.struc.Molecule;
import chemaxon.util.MolHandler;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

/** 
 * Displays molecules  using MViewPane from Marvin(Chemaxon)
 */
public final class MolWindow extends JFrame {

    /**
     * The order of calls matters: setOptions and initMyComponents use buttons, the pane and the
     * menu that initComponents creates. The warning frame is created only once and reused by later
     * windows.
     */
    public MolWindow() throws InterruptedException {
        initComponents();
        setOptions();
        initMyComponents();
        // A warning frame left open by an earlier window is hidden when a new window opens.
        if (smw != null) {
            smw.setVisible(false);
        }
        if (smw == null) {
            smw = new selectMolWarning();
            smw.setUndecorated(true);
            smw.getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);
        }
    }

    /**
     * Creates the widgets and lays them out top to bottom: the pane, a row of three buttons, then
     * the warning label. All three buttons share one FormListener.
     */
    private void initComponents() {
        mvpane = new MViewPane();
        lookInDatabse = new JButton();
        doMqnSearch = new JButton();
        largeMolWarningLabel = new JLabel();
        downloadBin = new JButton();
        menubar = new JMenuBar();
        menu = new JMenu();
        FormListener formListener = new FormListener();


        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        mvpane.setBorderWidth(1);
        // Popups stay off while the pane is built; initMyComponents turns them back on once the
        // table options are set.
        mvpane.setPopupMenusEnabled(false);

        lookInDatabse.setText("Look In Pubchem or Chembl");
        lookInDatabse.addActionListener(formListener);

        doMqnSearch.setText("MQN Search");
        doMqnSearch.setOpaque(true);

        doMqnSearch.addActionListener(formListener);

        // The label is part of the layout from the start; setMolsFile removes it, so it stays
        // visible only when the window is filled by handlerForLargeMolecules.
        largeMolWarningLabel.setBackground(new Color(226, 219, 245));
        largeMolWarningLabel.setFont(new Font("Liberation Serif", Font.BOLD, 14)); // NOI18N
        largeMolWarningLabel.setForeground(new Color(15, 15, 210));
        largeMolWarningLabel.setText("Molecules too large to display! Select the cell and look in database.");
        largeMolWarningLabel.setOpaque(true);

        downloadBin.setText("Save Bin");
        downloadBin.addActionListener(formListener);

        menu.setText("Display Options");

        menubar.add(menu);

        setJMenuBar(menubar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mvpane, GroupLayout.DEFAULT_SIZE, 734, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(doMqnSearch).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(lookInDatabse).addGap(18, 18, 18).addComponent(downloadBin)).addComponent(largeMolWarningLabel, GroupLayout.PREFERRED_SIZE, 427, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(mvpane, GroupLayout.DEFAULT_SIZE, 547, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(doMqnSearch).addComponent(lookInDatabse).addComponent(downloadBin)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(largeMolWarningLabel).addGap(13, 13, 13)));
        pack();
    }

    /**
     * Dispatches by comparing the event source to each button field by identity, so a source that
     * matches no button is ignored.
     */
    private class FormListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == lookInDatabse) {

                lookInDatabseActionPerformed(evt);
            } else if (evt.getSource() == doMqnSearch) {

                doMqnSearchActionPerformed(evt);
            } else if (evt.getSource() == downloadBin) {

                downloadBinActionPerformed(evt);
            }
        }
    }

    /**
     * Takes the second-to-last space-separated token of the selected molecule's name as the
     * database id, so the name needs at least two tokens. For the name "123 4.5" the tokens are
     * ["123", "4.5"] and "123" is appended to dataBaseLookUp_url.
     */
    private void lookInDatabseActionPerformed(ActionEvent evt) {
        if (mvpane.getSelectedIndex() < 0) {
            smw.setVisible(true);
        } else {
            Molecule m = mvpane.getM(mvpane.getSelectedIndex());
            String sarry[] = m.getName().split(" ");
            String name = sarry[sarry.length - 2];
            new connectToInternet(dataBaseLookUp_url + name);
        }
    }

    /**
     * Writes the selected molecule as SMILES and appends it directly after the "?" of
     * mqnSearch_url.
     */
    private void doMqnSearchActionPerformed(ActionEvent evt) {
        if (mvpane.getSelectedIndex() < 0) {
            smw.setVisible(true);
        } else {
            Molecule m = mvpane.getM(mvpane.getSelectedIndex());
            String smi = m.toFormat("smiles:q");
            new connectToInternet(mqnSearch_url + smi);
        }
    }

    /**
     * The default file name joins the fifth and sixth "/"-separated parts of the file path, so the
     * path needs at least six parts: "a/b/c/d/E/F" gives "E-F.gz". The command check matches the
     * button text "Save Bin".
     */
    private void downloadBinActionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("Save Bin")) {
            String defaultNameForFileToSave;
            try {
                defaultNameForFileToSave = file.split("/")[4] + "-" + file.split("/")[5] + ".gz";
                fileSaveBox(file, defaultNameForFileToSave);
            } catch (IOException ex) {
                Logger.getLogger(imageHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Limits the table to 1000 molecules on a 4 by 4 grid with names shown, and fills the "Display
     * Options" menu with Marvin's table menu entries.
     */
    private void initMyComponents() {


        tableSupport = mvpane.getTableSupport();
        tableOption = tableSupport.getTableOptions();
        tableOption.setMaxSize(1000);
        tableOption.setViewHandlerType(1);
        tableOption.setMaxRows(4);
        tableOption.setMaxCols(4);
        tableOption.setMolNameShown(true);
        tableSupport.makeTableMenu(menu);
        mvpane.getContentPane().setBackground(Color.LIGHT_GRAY);
        mvpane.setPopupMenusEnabled(true);

    }
    /**
     * Path of the bin currently shown, relative to the CALNETIA run folder on the server; it stays
     * empty until setMolsFile or handlerForLargeMolecules runs.
     */
    String file = "";

    /**
     * Reads every molecule from the server file before showing any of them; the importer is closed
     * in finally even if a read fails. The file field is set before reading, so it changes even
     * when the read throws.
     */
    public void setMolsFile(String file) throws Exception {
        remove(largeMolWarningLabel);
        String fileName = appletMain.server + "/CALNETIA/runCALNETIA.v8/" + file;
        this.file = file;
        MolImporter mi = new MolImporter(fileName);
        ArrayList<Molecule> mols = new ArrayList<>();
        Molecule m;
        try {
            while ((m = mi.read()) != null) {
                mols.add(m);
            }
        } finally {
            mi.close();
        }
        // more than 1000 molecules: display an evenly spaced sample of 1000
        if (mols.size() > 1000) {
            // The counter is a double so the picks spread evenly. With 2500 molecules the step is
            // 2.5 and the indexes taken are 0, 2, 5, 7, 10 and so on up to 2497; because the step
            // is above 1, the largest index, 999 times the step, always stays below the list size.
            double counter = 0;
            double step = (mols.size() / (double) 1000);
            ArrayList<Molecule> molsToDisplay = new ArrayList<>();
            for (int i = 0; i < 1000; i++) {
                molsToDisplay.add(mols.get((int) counter));
                counter += step;
            }
            mols.clear();
            ArrayMDocSource arrMD = new ArrayMDocSource(molsToDisplay);
            tableSupport.start(arrMD, fileName);
            appletMain.displayInfoOnBinView.displayMsgWindow();

        } else {
            // With 1000 or fewer molecules, all of them are shown and no message window opens.
            ArrayMDocSource arrMD = new ArrayMDocSource(mols);
            tableSupport.start(arrMD, fileName);
        }
    }

    /*
     * Declaring variables
     */
    private JButton doMqnSearch;
    private JButton lookInDatabse;
    private JMenu menu;
    private JMenuBar menubar;
    private JLabel largeMolWarningLabel;
    private MViewPane mvpane;
    private JButton downloadBin;
    /**
     * Set once in initMyComponents and used later by setMolsFile and handlerForLargeMolecules to
     * start the table.
     */
    TableSupport tableSupport;
    TableOptions tableOption;
    static selectMolWarning smw;


    /**
     * URL prefixes chosen by setOptions; both stay empty for a database name that matches none of
     * its checks.
     */
    String dataBaseLookUp_url = "", mqnSearch_url = "";

    /**
     * Checks the database name in order and returns at the first match for Pubchem or ZINC, so a
     * name starting with "Pubchem" is never tested for ZINC. For GDB-13 only the MQN prefix is set
     * and the lookup button is removed from the window. The return value is always null.
     */
    String setOptions() {
        if (appletMain.dbName.startsWith("Pubchem")) {
            lookInDatabse.setText("Look In Pubchem");
            lookInDatabse.setSelected(false);
            lookInDatabse.setToolTipText("Look Selected Molecule in Pubchem Database");
            doMqnSearch.setToolTipText("Do MQN search for Selected Molecule in Pubchem Database");
            doMqnSearch.setText("MQN search In Pubchem");
            doMqnSearch.setSelected(false);
            dataBaseLookUp_url = "http://pubchem.ncbi.nlm.nih.gov/summary/summary.cgi?cid=";
            mqnSearch_url = appletMain.server + "/pcbrowser2/index.html?";
            return null;
        }

        if (appletMain.dbName.contains("ZINC")) {
            lookInDatabse.setText("Look In ZINC");
            lookInDatabse.setSelected(false);
            lookInDatabse.setToolTipText("Look Selected Molecule in ZINC Database");
            doMqnSearch.setText("MQN search In ZINC");
            doMqnSearch.setSelected(false);
            doMqnSearch.setToolTipText("Do MQN search for Selected Molecule in ZINC Database");
            dataBaseLookUp_url = "http://zinc.docking.org/substance/";
            mqnSearch_url = appletMain.server + "/ZINC_UCSF/index.html?";
            return null;
        }
        if (appletMain.dbName.startsWith("GDB-13")) {
            doMqnSearch.setText("MQN search In GDB-13");
            doMqnSearch.setToolTipText("Do MQN search for Selected Molecule in GDB-13 Database");
            doMqnSearch.setSelected(false);
            mqnSearch_url = appletMain.server + "/gdbbrowser/index.html?";
            remove(lookInDatabse);

        }
        return null;
    }

    /**
     * Downloads a gzipped text file and makes one empty molecule per line, named from columns 1 to
     * 3 of the space-split line. The three database checks are separate ifs that share one reader
     * and one list: once a loop drains the reader, a later matching branch reads no lines and
     * restarts the table with the same list.
     */
    void handlerForLargeMolecules(String fileName) throws MalformedURLException, IOException {
        this.file = fileName;
        URL url = new URL(appletMain.server + "/CALNETIA/runCALNETIA.v8/" + fileName);
        URLConnection servletConnection = url.openConnection();
        servletConnection.setDoInput(true);
        BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(servletConnection.getInputStream())));

        try {
            String line = "";
            ArrayList<Molecule> mols = new ArrayList<>();

            if (appletMain.dbName.equals("DrugBank")) {
                while ((line = in.readLine()) != null) {
                    String tmp[] = line.split(" ");
                    // Each molecule has no atoms, so the table shows only its name, and the
                    // warning label stays in view.
                    Molecule tmpmol = new MolHandler("").getMolecule();
                    // The leading space makes the first split token empty, so the lookup button
                    // picks tmp[2] as the id. Each line needs at least four space-separated
                    // columns here, two for the Pubchem branch and one for the GDB branch.
                    tmpmol.setName(" " + tmp[1] + " " + tmp[2] + " " + tmp[3]);
                    mols.add(tmpmol);
                }
                ArrayMDocSource arrMD = new ArrayMDocSource(mols);
                tableSupport.start(arrMD, fileName);
            }

            if (appletMain.dbName.contains("Pubchem") || appletMain.dbName.contains("ChEMBL.50") || appletMain.dbName.contains("Categories")) {
                while ((line = in.readLine()) != null) {
                    String tmp[] = line.split(" ");
                    Molecule tmpmol = new MolHandler("").getMolecule();
                    tmpmol.setName(tmp[1] + " " + tmp[2]);
                    mols.add(tmpmol);
                }
                ArrayMDocSource arrMD = new ArrayMDocSource(mols);
                tableSupport.start(arrMD, fileName);
            }
            if (appletMain.dbName.contains("GDB")) {
                while ((line = in.readLine()) != null) {
                    String tmp[] = line.split(" ");
                    Molecule tmpmol = new MolHandler("").getMolecule();
                    tmpmol.setName(tmp[1]);
                    mols.add(tmpmol);
                }
                ArrayMDocSource arrMD = new ArrayMDocSource(mols);
                tableSupport.start(arrMD, fileName);

            }
        } finally {
            // The reader is closed in finally, even when a line has too few columns.
            in.close();
        }
    }

    /**
     * Runs the download off the event thread. done() runs on the event thread, and get() rethrows
     * any failure wrapped in an exception, so getCause gives the underlying error that is written
     * to the log window.
     */
    class saveBinMols extends SwingWorker {

        String binFileFromHost;
        String saveToFile;

        saveBinMols(String binFileFromHost, String saveToFile) {
            this.binFileFromHost = binFileFromHost;
            this.saveToFile = saveToFile;
        }

        @Override
        protected Object doInBackground() throws Exception {
            getBinFileFromServer gbfs = new getBinFileFromServer();
            gbfs.saveBinFile(binFileFromHost, saveToFile);
            return null;
        }

        @Override
        protected void done() {
            try {
                get();
            } catch (Exception ex) {
                logWindow.updateLog("Could not save the bin to " + saveToFile + ": " + ex.getCause() + "\n");
            }
        }
    }

    /**
     * The save dialog is modal and blocks until it is closed; the temporary frame only serves as
     * its owner and is disposed once the choice is known.
     */
    void fileSaveBox(String binFileFromHost, String defaultFileNameTosave) throws IOException {
        JFrame frame = new JFrame();
        frame.setSize(300, 300);
        FileDialog fd = new FileDialog(frame, "Save File", FileDialog.SAVE);
        fd.setFile(defaultFileNameTosave);
        fd.setVisible(true);

        String fileName = fd.getFile();
        String dirName = fd.getDirectory();
        frame.dispose();
        // dialog was cancelled
        if (fileName == null) {
            return;
        }
        String saveToFile = dirName + fileName;
        // Nothing has been written yet when this returns; the worker reports any failure later
        // through the log window.
        new saveBinMols(binFileFromHost, saveToFile).execute();
    }



    /**
     * A small fixed-size frame holding one centered message; it is built once and reused by both
     * action buttons whenever no cell is selected.
     */
    class selectMolWarning extends JFrame {

        selectMolWarning() throws InterruptedException {


            setSize(300, 100);
            setLocationRelativeTo(this);
            setResizable(false);
            JLabel wrng = new JLabel("Please select molecule first!");
            wrng.setHorizontalAlignment(SwingConstants.CENTER);
            this.getContentPane().add(wrng);
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        }
    }
}
