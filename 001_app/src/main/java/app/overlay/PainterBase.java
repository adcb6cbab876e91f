package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * Base of node painters: setup keeps the colour, paint and stroke of the graphics, restore gives
 * them back after painting. The overlay is painted as the node.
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

    public void paintOverlay(ConnectionEnd c, Graphics2D g) {
        paint(c, g);
    }
}
