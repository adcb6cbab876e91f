package app.layout;

import java.awt.Rectangle;

import app.overlay.Paintable;

abstract class RectangleBox implements Paintable {
    // the position is stored precisely, width and height are rounded up
    // to whole pixels in setBounds.
    protected double x;
    protected double y;

    protected double width;
    protected double height;

    public void setBounds(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = Math.ceil(width);
        this.height = Math.ceil(height);
    }

    /**
     * Casting truncates toward zero: setBounds(2.7, -1.5, 10.2, 4) gives x 2, y -1, width 11,
     * height 4.
     */
    public Rectangle getBounds() {
        return new Rectangle((int) x, (int) y, (int) width, (int) height);
    }
}
