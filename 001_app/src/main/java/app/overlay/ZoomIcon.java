/*
 * Draws a 16-by-16 zoom icon: a white square inset by one pixel, holding a black plus sign when
 * zoomIn is true or a single minus bar otherwise.
 */
package app.overlay;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class ZoomIcon implements Icon {

    private final boolean zoomIn;
    private final ZoomController zoomController;

    ZoomIcon(final ZoomController zoomController, final boolean zoomIn) {
        this.zoomController = zoomController;
        this.zoomIn = zoomIn;
    }

    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        // Drawing uses a copy of the graphics context, disposed at the end, so the colour change
        // stays local.
        final Graphics icon = g.create();
        icon.setColor(Color.white);
        icon.fillRect(x + 1, y + 1, 14, 14);
        icon.setColor(Color.black);
        if (zoomIn) {
            // Both bars run from pixel 4 to pixel 12 and cross at 8, the centre of the icon.
            icon.drawLine(x + 8, y + 4, x + 8, y + 12);
            icon.drawLine(x + 4, y + 8, x + 12, y + 8);
            if (ConnectionEnd.flag) {
                icon.drawLine(x + 4, y + 8, x + 12, y + 8);
            }
        } else {
            icon.drawLine(x + 4, y + 8, x + 12, y + 8);
        }
        icon.dispose();
    }

    public int getIconWidth() {
        return 16;
    }

    public int getIconHeight() {
        return 16;
    }

}
