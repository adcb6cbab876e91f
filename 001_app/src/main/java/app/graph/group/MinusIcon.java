/*
 * Paints a 16-pixel minus icon: a white 14-by-14 square with a black border and a horizontal bar
 * across its middle. It restores the graphics color it found.
 */
package app.graph.group;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class MinusIcon implements Icon {
    public void paintIcon(Component component, Graphics graphics, int x, int y) {
        Color temp = graphics.getColor();

        graphics.setColor(Color.white);
        graphics.fillRect(x + 1, y + 1, 14, 14);

        graphics.setColor(Color.black);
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
