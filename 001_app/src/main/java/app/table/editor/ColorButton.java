/*
 * Button that shows a color as an icon swatch plus formatted text, and reports color changes as a
 * bound "color" property.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;

class ColorButton extends JButton {
    private final ColorIcon icon;
    private final boolean showAlpha;
    private final boolean showRgb;

    /**
     * Shows both the RGB and the alpha parts in the label.
     */
    ColorButton(Color color) {
        this(color, true, true);
    }

    ColorButton(Color color, boolean showRgb, boolean showAlpha) {
        this.showRgb = showRgb;
        icon = new ColorIcon(color);
        this.showAlpha = showAlpha;
        setIcon(icon);
        setText(ColorFormat.format(color, showRgb, showAlpha));
        // Raises the minimum width to at least 40 pixels, and keeps a larger look-and-feel
        // minimum.
        setMinimumSize(new Dimension(Math.max(getMinimumSize().width, 40), getMinimumSize().height));
    }

    public Color getColor() {
        return icon.getColor();
    }

    public void setColor(Color color) {
        Color oldColor = icon.getColor();
        icon.setColor(color);
        setIcon(icon);
        setText(ColorFormat.format(color, showRgb, showAlpha));
        // Listeners get the old and new color; Swing sends no event when both are equal and
        // non-null.
        firePropertyChange("color", oldColor, color);
        repaint();
    }
}
