/*
 * Draws a fixed 16-by-16 icon: a white square inset by one pixel, with an antialiased black dot
 * inside it.
 */
package app.overlay;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

class DotIcon implements Icon {

    private final ZoomController zoomController;

    DotIcon(final ZoomController zoomController) {
        this.zoomController = zoomController;
    }


    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        // Drawing happens on a disposable copy of the graphics context, so the colour and hint set
        // here stay local.
        final Graphics icon = g.create();
        icon.setColor(Color.white);
        icon.fillRect(x + 1, y + 1, 14, 14);
        icon.setColor(Color.black);
        ((Graphics2D) icon).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The 12-pixel dot starts at offset 2, which leaves a one-pixel white rim inside the
        // 14-pixel square.
        icon.fillOval(x + 2, y + 2, 12, 12);
        icon.dispose();
    }

    public int getIconWidth() {
        return 16;
    }

    public int getIconHeight() {
        return 16;
    }

}
