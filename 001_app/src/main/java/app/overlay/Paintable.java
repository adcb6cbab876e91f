package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/*
 * Something painted into the view, with the bounds it paints in.
 */
public interface Paintable {

  public void paint(Graphics2D g);

  /**
   * The area the painting covers, in world coordinates.
   */
  public Rectangle getBounds();
}
