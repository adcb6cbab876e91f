/*
 * A text field that always shows the text a ColorFormat produces for a Color. Text set on it is
 * parsed to a Color and then formatted again, and an optional color swatch is painted in the left
 * margin. Both conversions pass the Color class that is cached in
 * ColorTextFieldEditor.lastLoadedClass, which is loaded on first use.
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;

class ColorField extends JTextField
{

    ColorField(ColorFormat model, boolean supportsIcon)
    {
        super(10);
        this.model = model;
        // This runs before icon is assigned, so only the text is set. The field starts with the
        // formatted form of a null color.
        setColor((Color)null);
        if(supportsIcon) {
            icon = new ColorIcon(null);
            iconGap = 3;
            Insets m = getMargin();
            // The left inset becomes iconGap plus 3 plus the icon width, so typed text begins to
            // the right of the swatch.
            setMargin(new Insets(m.top, iconGap + 3 + icon.getIconWidth(), m.bottom, m.right));
            // With a nonzero Flags.debugLevel the swatch is dropped, but the widened margin set
            // above stays.
            if(Flags.debugLevel != 0) {
                icon = null;
                iconGap = 0;
            }
        } else {
            icon = null;
            iconGap = 0;
        }
        setMinimumSize(new Dimension(Math.max(getMinimumSize().width, 40), getMinimumSize().height));
    }

    public void setText(String text)
    {
        // Parsed text is passed through setColor and formatted again, so the field shows the
        // format's form of the color rather than the string given.
        Color color = (Color)model.parse(text, ColorTextFieldEditor.lastLoadedClass == null ? (ColorTextFieldEditor.lastLoadedClass = ColorTextFieldEditor.loadClass("java.awt.Color")) : ColorTextFieldEditor.lastLoadedClass);
        setColor(color);
    }

    void setColor(Color color)
    {
        if(icon != null) {
            icon.setColor(color);
        }
        super.setText(model.format(color, ColorTextFieldEditor.lastLoadedClass == null ? (ColorTextFieldEditor.lastLoadedClass = ColorTextFieldEditor.loadClass("java.awt.Color")) : ColorTextFieldEditor.lastLoadedClass));
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if(icon != null) {
            // The swatch is drawn iconGap pixels from the left edge and centered vertically in the
            // field.
            icon.paintIcon(this, g, iconGap, (getHeight() - icon.getIconHeight()) / 2);
        }
    }

    private final ColorFormat model;
    private ColorIcon icon;
    private int iconGap;
}
