/*
 * Keeps a thumbnail of the current map, 200 pixels wide and as tall as the grid's ratio gives, and
 * draws a white rectangle over the part of the zoomed map that appletMain's viewport shows. Each
 * change event recomputes that rectangle by scaling the view from display pixels to thumbnail
 * pixels.
 */
package CALNETIA;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The whole map small, with a rectangle over the part that the scroll pane shows
 */
public class mapTrace extends JFrame implements ChangeListener {

    Image map;
    Rectangle rect = new Rectangle();
    JPanel trace = new JPanel() {

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.drawImage(map, 0, 0, getPreferredSize().width, getPreferredSize().height, this);
            g.setColor(Color.WHITE);
            // Width and height less one keep the right and bottom edges inside the panel.
            g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
        }
    };

    public mapTrace() {
        super("Map Trace");
        trace.setBackground(Color.BLACK);
        trace.setPreferredSize(new Dimension(200, 200));
        add(trace);
        pack();
        setResizable(false);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    public void setmapForTrace(Image img, int sizeX, int sizeY) {
        map = img;
        // Thumbnail height follows the grid's ratio; pack resizes the window to it.
        trace.setPreferredSize(new Dimension(200, 200 * sizeY / sizeX));
        pack();
    }

    public void updateRectangle() {
        Rectangle view = appletMain.scrVP.getViewRect();
        Dimension size = trace.getPreferredSize();
        // E.g. display 1305 wide and view x 326 gives 326*200/1305 = 49; intersection clips the
        // rectangle to the thumbnail when the view is larger than the picture.
        rect = new Rectangle(view.x * size.width / imageHandler.display_imageSizeX, view.y * size.height / imageHandler.display_imageSizeY,
                view.width * size.width / imageHandler.display_imageSizeX, view.height * size.height / imageHandler.display_imageSizeY)
                .intersection(new Rectangle(size));
        trace.repaint();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        updateRectangle();
    }
}
