/*
 * Draws its ArrowType along the unit line from (0,0) to (1,0) and reports fixed bounds of 100 by
 * 100 at the origin.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;

final class SampleDrawable
  implements Paintable
{
  private final ArrowType arrow;

  SampleDrawable(ArrowType arrow)
  {
    this.arrow = arrow;
  }

  public void paint(Graphics2D g2d)
  {
    this.arrow.drawArrow(g2d, 0.0D, 0.0D, 1.0D, 0.0D);
  }

  public Rectangle getBounds()
  {
    return new Rectangle(0, 0, 100, 100);
  }
}
