/*
 * Fixed 18×18 icon. It draws a 10×10 square outline inset by 4 pixels, with a plus sign whose two
 * 4-pixel strokes cross at (x+9, y+9).
 */
package app.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

final class CrossIcon implements Icon {
  CrossIcon() {
  }

  public int getIconHeight() {
    return 18;
  }

  public int getIconWidth() {
    return 18;
  }

  public void paintIcon(Component component, Graphics graphics, int x, int y) {
    // Saves the caller's color so it can be restored once drawing ends.
    Color color = graphics.getColor();
    graphics.setColor(ColorDefaults.getDefaultForeground());
    graphics.drawRect(x + 4, y + 4, 10, 10);
    graphics.drawLine(x + 7, y + 9, x + 11, y + 9);
    graphics.drawLine(x + 9, y + 7, x + 9, y + 11);
    graphics.setColor(color);
  }
}
