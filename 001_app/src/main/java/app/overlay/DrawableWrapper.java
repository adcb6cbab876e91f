package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Adapts a Paintable to ExtendedPaintable, and both paint methods draw the same way.
 */
class DrawableWrapper
  implements ExtendedPaintable
{
  private final Paintable drawable;

  DrawableWrapper(Paintable drawable)
  {
    this.drawable = drawable;
  }

  public void paint2(Graphics2D g2d)
  {
    this.drawable.paint(g2d);
  }

  public void paint(Graphics2D g2d)
  {
    this.drawable.paint(g2d);
  }

  public Rectangle getBounds()
  {
    return this.drawable.getBounds();
  }
}
