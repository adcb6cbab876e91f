/*
 * Draws a filled and outlined rectangle sized by the inherited width and height, either as a Swing
 * icon or straight onto a graphics context at the inherited position. A second rectangle, shrunk
 * by the insets, is drawn over it in the same colors, and a null color skips that fill or outline.
 */
package app.layout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.Icon;

import app.geom.DoubleInsets;
import app.overlay.Strokes;

class ColoredRectIcon extends RectangleBox implements Icon {

    /**
     * Set on the context only by paint; paintIcon leaves the current stroke as it finds it.
     */
    private Stroke stroke;
    private Color borderColor;
    private Color fillColor;
    private DoubleInsets insets = new DoubleInsets(0, 0, 0, 0);

    public ColoredRectIcon() {
        stroke = Strokes.DEFAULT;
        borderColor = new Color(0, 128, 0);
        fillColor = new Color(0, 196, 0, 64);
    }

    public void paint(Graphics2D context) {
        if (stroke != null) {
            context.setStroke(stroke);
        }
        // A null component turns off centering, so the rectangle starts exactly at the stored
        // position, truncated to whole pixels.
        paintIcon(null, context, (int) x, (int) y);
    }

	public void paintIcon(Component c, Graphics g, int x, int y) {
        int width = 0;
        if (c != null) {
            // Two pixels are taken off the component width; example: a 52-pixel component gives
            // 50, and a 30-pixel icon is then shifted right by (50 - 30) / 2 = 10.
            width = c.getWidth() - 2;
        }

        int offset = 0;
        if (width > getIconWidth()) {
            offset = (width - getIconWidth()) / 2;
        }

        if (fillColor != null) {
            g.setColor(fillColor);
            g.fillRect(x + offset, y, (int) this.width, (int) this.height);
        }
        if (borderColor != null) {
            g.setColor(borderColor);
            g.drawRect(x + offset, y, (int) this.width, (int) this.height);
        }

        // The inner rectangle is drawn only while the insets leave positive room on both axes;
        // example: 40 by 20 with insets of 5 gives 30 by 10 at (x + 5, y + 5). Zero insets repeat
        // the outer rectangle.
        if (insets != null && (insets.top + insets.bottom < this.height) && (insets.left + insets.right < this.width)) {
            if (fillColor != null) {
                g.setColor(fillColor);
                g.fillRect((int) (x + offset + insets.left), (int) (y + insets.top),
                           (int) (this.width - insets.left - insets.right),
                           (int) (this.height - insets.top - insets.bottom));
            }

            if (borderColor != null) {
                g.setColor(borderColor);
                g.drawRect((int) (x + offset + insets.left), (int) (y + insets.top),
                          (int) (this.width - insets.left - insets.right),
                          (int) (this.height - insets.top - insets.bottom));
            }
        }
    }

    public int getIconWidth() {
        return (int) width;
    }

    public int getIconHeight() {
        return (int) height;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public DoubleInsets getInsets() {
        return insets;
    }

    public void setInsets(DoubleInsets insets) {
        this.insets = insets;
    }
}
