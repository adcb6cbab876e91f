/*
 * Fills a rectangle in translucent gray, alpha 100 of 255, and answers containment and bounds
 * queries against it. getRect hands out the painter's own rectangle object, so changes made
 * through it show in the next paint.
 */
package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

class RectanglePainter implements Paintable {
    private Rectangle2D.Double rect;
    private Color fillColor;

    RectanglePainter() {
        this.rect = new Rectangle2D.Double();
        this.fillColor = new Color(100, 100, 100, 100);
    }

    public void setRect(final double x, final double y, final double width, final double height) {
        this.rect.setRect(x, y, width, height);
    }

    /**
     * Restores the caller's color afterwards, so later drawing on the same context is unaffected.
     */
    public void paint(final Graphics2D g) {
        final Color originalColor = g.getColor();
        g.setColor(this.fillColor);
        g.fill(this.rect);
        g.setColor(originalColor);
    }

    public boolean containsPoint(final double x, final double y) {
        return this.rect.contains(x, y);
    }

    public Rectangle getBounds() {
        return this.rect.getBounds();
    }

    static Rectangle2D.Double getRect(final RectanglePainter painter) {
        return painter.rect;
    }
}
