package app.overlay;

import app.geom.DoubleRect;

import java.awt.Graphics2D;

/**
 * Implementors of this interface paint the content of a label.
 */
public interface ItemRenderer {

    /**
     * Renders the label, using the specified graphics object.
     *
     * @param context the label context
     * @param g       the graphics object of the canvas
     */
    void paint(final ModelElement context, final Graphics2D g);

    /**
     * Renders the label, using the specified graphics object and values.
     *
     * @param context the label content
     * @param g       the <code>Graphics2D</code> object of the canvas.
     */
    void paintAt(final ModelElement context, final Graphics2D g, final double x, final double y, final double w, final double h);

    /**
     * Renders the label, using the specified graphics object and values.
     *
     * @param context the label content
     * @param g       the <code>Graphics2D</code> object of the canvas.
     */
    void paintWithin(final ModelElement context, final Graphics2D g, final double w, final double h, final double xOffset, final double yOffset);

    /**
     * Returns the bounds of the content.
     */
    DoubleRect getBounds(ModelElement context);

    /**
     * Returns the preferred bounds of the content.
     */
    DoubleRect getPreferredBounds(ModelElement context);

}
