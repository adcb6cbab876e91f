/*
 * Paints a small swatch of one color inside a frame in the component's foreground color. When no
 * color is set, it paints a crossed-out box on the component's background instead. The color can
 * be changed, but the size is fixed at construction and defaults to 10 by 10.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

final class ColorIcon implements Icon {
    private Color color;
    private final int height;
    private final int width;

    ColorIcon(Color color) {
        this(10, 10, color);
    }

    ColorIcon(int width, int height, Color color) {
        this.width = width;
        this.height = height;
        this.setColor(color);
    }

    public int getIconHeight() {
        return this.height;
    }

    public int getIconWidth() {
        return this.width;
    }

    public void paintIcon(Component component, Graphics g, int x, int y) {
        if (this.color != null) {
            g.setColor(Color.WHITE);
            // White goes down first, so a translucent color blends over white rather than over
            // whatever lies beneath.
            g.fillRect(x + 1, y + 1, this.width - 1, this.height - 1);
            g.setColor(this.color);
            g.fillRect(x + 1, y + 1, this.width - 1, this.height - 1);
            if (Flags.debugLevel == 0) {
                g.setColor(component.getForeground());
                // drawRect covers width+1 by height+1 pixels, so the frame sits one pixel outside
                // the fill on every side.
                g.drawRect(x, y, this.width, this.height);
                return;
            }
        }

        g.setColor(component.getBackground());
        g.fillRect(x + 1, y + 1, this.width - 1, this.height - 1);
        g.setColor(component.getForeground().brighter());
        // The two diagonals mark that no color is set.
        g.drawLine(x + 1, y + 1, x + this.width - 1, y + this.height - 1);
        g.drawLine(x + this.width - 1, y + 1, x + 1, y + this.height - 1);
        g.setColor(component.getForeground());
        g.drawRect(x, y, this.width, this.height);

    }

    public Color getColor() {
        return this.color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public String toString() {
        return ColorFormat.format(this.getColor(), true);
    }
}
