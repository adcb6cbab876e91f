package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Helper Painter implementation that paints a rectangle through its host.
 */
class HostRectanglePainter implements Paintable {
  /**
   * The rectangle to paint.
   */
  private final Rectangle2D rect;
  /**
   * The host component responsible for painting the rectangle.
   */
  private final RectangleRenderer owner;

  HostRectanglePainter(final RectangleRenderer gc, final Rectangle2D rect) {
    this.owner = gc;
    this.rect = rect;
  }

  
  /**
   * Painting and bounds both go through the owner, so they use the same geometry for rect.
   */
  public void paint(final Graphics2D gfx) {
    owner.drawRectangle(gfx, rect);
  }

  
  public Rectangle getBounds() {
    return owner.boundsOf(rect);
  }
}
