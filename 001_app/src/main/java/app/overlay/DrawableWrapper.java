package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Adapts a Paintable to Paintable2, and both paint methods draw the same way.
 */
class DrawableWrapper
  implements Paintable2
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
