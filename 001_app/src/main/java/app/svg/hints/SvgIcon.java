/*
 * Swing icon backed by an SvgImage whose bounds, truncated to int, give the icon size; painting
 * scales the image into that size at the given position. The no-argument constructor leaves the
 * image null, so setImage has to come before any size or paint call.
 */
package app.svg.hints;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.net.URL;

import javax.swing.Icon;

public class SvgIcon implements Icon {

    SvgImage image;

    public SvgIcon (URL svgImageUrl) {
        this.image = new SvgImage (svgImageUrl);
    }

    public SvgIcon (SvgImage image) {
        this.image = image;
    }

    public SvgIcon () {
    }

    public int getIconHeight () {
        return (int)image.getBounds ().getHeight ();
    }

    public int getIconWidth () {
        return (int)image.getBounds ().getWidth ();
    }

    public void paintIcon (Component comp, Graphics g, int x, int y) {
        image.drawInto ((Graphics2D)g, x, y, getIconWidth (), getIconHeight ());
    }

    public SvgImage getImage () {
        return image;
    }

    public void setImage (SvgImage image) {
        this.image = image;
    }
}
