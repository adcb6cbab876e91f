package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Text label that fills its bounds with a background color.
 */
public abstract class FilledTextLabel extends TextLabel {

    Color fillColor = Color.lightGray;

    /**
     * layout() runs first, so the fill and the text use the current bounds. A null fillColor skips
     * the background. A null color or a missing layout skips the text.
     */
    public void paint(Graphics2D gfx) {

        // update bounds
        layout();

        // clear background
        if (fillColor != null) {
            // fill background
            gfx.setColor(fillColor);
            gfx.fill(bounds);
        }

        // draw text layout
        if (color != null && textLayout != null) {
            gfx.setColor(color);
            // adjust text placement
            Rectangle2D textBounds = textLayout.getBounds();
            // Centres the text in both directions. The text's Y offset is subtracted to place the
            // baseline. A 200-wide band with 80-wide text starts the text at x + 60.
            textLayout.draw(gfx, (float) (bounds.x + (bounds.width - textBounds.getWidth()) / 2),
                    (float) (bounds.y - textBounds.getY() + (bounds.height - textBounds.getHeight()) / 2));
        }
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color val) {
        fillColor = val;
    }
}
