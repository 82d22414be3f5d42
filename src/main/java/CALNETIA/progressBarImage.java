/*
 * Builds an undecorated 220 by 30 window holding an indeterminate progress bar that paints the
 * text Loading...; the constructor does not show it.
 */
package CALNETIA;

import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * Shown while the program loads
 */
public class progressBarImage extends JWindow {

    public progressBarImage() {
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        bar.setString("Loading...");
        bar.setStringPainted(true);
        add(bar);
        setSize(220, 30);
    }
}
