// Stand-in for the browser's Java plug-in: hosts the CALNETIA applet in a frame.

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class appletViewer {

    public static void main(String[] args) {
        if (System.getProperty("calnetia.server") == null) {
            System.setProperty("calnetia.server", "http://localhost:8080");
        }
        // an inner class (not a lambda), so the applet class loads only after the property is set
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame("CALNETIA");
                CALNETIA.appletMain applet = new CALNETIA.appletMain();
                frame.add(applet);
                applet.init();
                applet.start();
                frame.setSize(1100, 760);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setVisible(true);
            }
        });
    }
}
