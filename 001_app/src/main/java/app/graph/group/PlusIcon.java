/*
 * Paints a 16-pixel plus icon: a white square with a black border, crossed by vertical and
 * horizontal bars that meet eight pixels in from the corner. It then restores the graphics color
 * it found.
 */
package app.graph.group;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class PlusIcon implements Icon {
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        Color temp = graphics.getColor();

        graphics.setColor(Color.white);
        graphics.fillRect(x + 1, y + 1, 14, 14);

        graphics.setColor(Color.black);
        graphics.drawLine(x + 8, y + 4, x + 8, y + 12);
        graphics.drawLine(x + 4, y + 8, x + 12, y + 8);
        graphics.drawRect(x + 1, y + 1, 14, 14);

        graphics.setColor(temp);
    }

    public int getIconWidth() {
        return 16;
    }

    public int getIconHeight() {
        return 16;
    }
}
