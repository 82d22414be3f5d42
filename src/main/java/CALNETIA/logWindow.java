package CALNETIA;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Holds the program's messages; "View Log" shows it
 */
public class logWindow extends JFrame {

    // made with the class, so that messages are kept before any logWindow exists
    static JTextArea logText = new JTextArea(20, 50);

    public logWindow() {
        super("CALNETIA Log");
        logText.setEditable(false);
        add(new JScrollPane(logText));
        pack();
        // Closing only hides the window, so showing it again shows the kept messages.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    /**
     * Adds no newline of its own, so callers end each message with \n.
     */
    public static void updateLog(String msg) {
        logText.append(msg);
    }
}
