/*
 * Paints nothing, and its bounds have width and height -1, which makes an empty Rectangle.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;

class EmptyDrawable implements Paintable {

  public void paint(Graphics2D g) {
  }

  public Rectangle getBounds() {
    return new Rectangle(0, 0, -1, -1);
  }
}
