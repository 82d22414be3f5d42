package CALNETIA;

/**
 * Says that a bin of more than 1000 molecules shows only an evenly spaced 1000 of them
 */
public class displayInfoOnBinView extends msgForLockingAndBinMarking {

    public displayInfoOnBinView() throws InterruptedException {
        // Reuses the message window with its own title and text.
        super("Large Bin", "<html>This bin holds more than 1000 molecules: an evenly spaced 1000 are shown.<br>Save Bin saves them all.</html>");
    }
}
