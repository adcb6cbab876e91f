package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Paints a rectangle through a {@link RectangleRenderer}.
 *
 * @see app.overlay.RectangleRenderer
 */
class RectangleDrawable implements Paintable {

  /**
   * The rectangle outline to be drawn.
   */
  private final Rectangle2D rectangle;
  /**
   * The rectangle drawer.
   */
  private final RectangleRenderer renderer;

  /**
   * Constructor.
   *
   * @param renderer  the rectangle drawer
   * @param rectangle the rectangle to draw
   */
  RectangleDrawable(RectangleRenderer renderer, Rectangle2D rectangle) {
    this.renderer = renderer;
    this.rectangle = rectangle;
  }

  /**
   * Draws the rectangle.
   */
  public void paint(Graphics2D g) {
    // Drawing is left to the renderer so paint and bounds use one geometry.
    renderer.drawRectangle(g, rectangle);
  }

  /**
   * Returns the rectangle's bounding box.
   * The renderer instance is responsible for computing it.
   *
   * @return the rectangle's bounding box
   */
  public Rectangle getBounds() {
    // Bounds come from the renderer, which may add stroke width beyond the outline.
    return renderer.boundsOf(rectangle);
  }

}
