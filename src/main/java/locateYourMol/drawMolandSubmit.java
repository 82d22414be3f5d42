/*
 * A small window that takes one SMILES, asks mapCoordinates for its bin and marks that bin on the
 * map, logging the result or the error message.
 */
package locateYourMol;

import CALNETIA.appletMain;
import CALNETIA.imageHandler;
import CALNETIA.logWindow;

import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Locates one molecule, entered as SMILES, on the map
 */
public class drawMolandSubmit extends JFrame {

    appletMain am;
    imageHandler imgHandl;
    JTextField molecule = new JTextField(30);
    JButton submit = new JButton("Submit");

    public drawMolandSubmit(appletMain am, imageHandler imgHandl) {
        super("Locate Molecule on Map");
        this.am = am;
        this.imgHandl = imgHandl;
        setLayout(new FlowLayout());
        add(new JLabel("Enter the molecule as SMILES:"));
        add(molecule);
        add(submit);
        submit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                submitActionPerformed(evt);
            }
        });
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    private void submitActionPerformed(ActionEvent evt) {
        // Surrounding spaces are dropped; an empty entry logs a prompt and leaves the controls as
        // they were.
        String smiles = molecule.getText().trim();
        if (smiles.isEmpty()) {
            logWindow.updateLog("Please enter a molecule first!\n");
            return;
        }
        // Controls are disabled for the lookup and, since every exception is caught, always
        // enabled again afterwards.
        am.toggleDuringWork(false);
        try {
            Point p = mapCoordinates.of(smiles);
            imgHandl.markBin(p.x, p.y);
            logWindow.updateLog("Molecule \"" + smiles + "\" located at " + p.x + "," + p.y + "\n");
        } catch (Exception e) {
            // Only the exception's message is logged, e.g. that the server could not read the
            // molecule or that it lies outside the map.
            logWindow.updateLog(e.getMessage() + "\n");
        }
        am.toggleDuringWork(true);
    }
}
