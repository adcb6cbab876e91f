/*
 * Base for print labels. It holds the text, a plain 24-point Dialog font, a black color, the print
 * context, and the cached text layout and bounds that subclasses fill in during layout. getBounds
 * reruns layout on each call and returns the smallest integer Rectangle enclosing the double
 * bounds.
 */
package app.overlay;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

public abstract class TextLabel implements ContentPainter, ClippedPaintable {

    String text = "";

    Font font = new Font("Dialog", Font.PLAIN, 24);

    Color color = Color.black;

    PrintContext container;

    TextLayout textLayout;

    Rectangle2D.Double bounds = new Rectangle2D.Double();

    public void setClip(PrintContext container) {
        this.container = container;
    }

    public abstract void paint(Graphics2D gfx);

    public Rectangle getBounds() {
        layout();
        return bounds.getBounds();
    }

    abstract void layout();

    public Font getFont() {
        return font;
    }

    public void setFont(Font val) {
        font = val;
    }

    public PrintContext getContainer() {
        return container;
    }

    /**
     * Sets the same field as setClip. Layout reads the container's graphics and page format, so
     * the container must be set before non-empty text is laid out.
     */
    public void setOwner(PrintContext container) {
        this.container = container;
    }

    public String getText() {
        return text;
    }

    public void setText(String val) {
        text = val;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color val) {
        color = val;
    }
}
