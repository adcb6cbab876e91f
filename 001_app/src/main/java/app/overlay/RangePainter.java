/*
 * Single callback that paints with two int values at x, y.
 */
package app.overlay;

import java.awt.Graphics2D;

public interface RangePainter
{
  public abstract void paint(Graphics2D g2d, int v1, int v2, int x, int y);
}
