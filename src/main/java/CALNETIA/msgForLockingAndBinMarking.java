package CALNETIA;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A small window with a message: here that the opened bin is marked and the map locked
 */
public class msgForLockingAndBinMarking extends JFrame {

    JLabel msg;

    public msgForLockingAndBinMarking() {
        this("Bin Marked", "<html>The bin is marked on the map and the map is locked.<br>Click on the map to unlock it.</html>");
    }

    public msgForLockingAndBinMarking(String title, String text) {
        super(title);
        msg = new JLabel(text, SwingConstants.CENTER);
        add(msg);
        setSize(400, 110);
        // null centres the window on the screen.
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
        // Closing only hides it, so displayMsgWindow can show the same window again.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    public void displayMsgWindow() {
        setVisible(true);
    }
}
