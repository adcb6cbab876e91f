package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * Base of node painters: setup keeps the colour, paint and stroke of the graphics, restore gives
 * them back after painting. A visible node is painted by paintNode between the two; the overlay
 * is painted as the node.
 */
public abstract class PainterBase implements Viewport {
    private Color color;
    private Paint paint;
    private Stroke stroke;

    protected void setup(Graphics2D g) {
        color = g.getColor();
        paint = g.getPaint();
        stroke = g.getStroke();
    }

    protected void restore(Graphics2D g) {
        g.setPaint(paint);
        g.setColor(color);
        g.setStroke(stroke);
    }

    public void paint(ConnectionEnd v, Graphics2D graphics) {
        // Invisible nodes are skipped. restore() runs in finally so the graphics state is reset
        // even if painting throws.
        if (v.isVisible()) {
            setup(graphics);
            try {
                paintNode(v, graphics, false);
            } finally {
                restore(graphics);
            }
        }
    }

    /**
     * Paints the node between setup and restore.
     */
    protected abstract void paintNode(ConnectionEnd node, Graphics2D g, boolean filled);

    public void paintOverlay(ConnectionEnd c, Graphics2D g) {
        paint(c, g);
    }
}
