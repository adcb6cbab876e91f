/*
 * Holds child Paintables in insertion order and paints them in that order, so later ones draw over
 * earlier ones. Its bounds are the union of the children's bounds.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import app.geom.Geometry;
import java.util.ArrayList;
import java.util.List;

public class CompositeDrawable
  implements Paintable
{
  private List drawables = new ArrayList(5);

  public void add(Paintable value)
  {
    this.drawables.add(value);
  }

  public boolean remove(Paintable value)
  {
    return this.drawables.remove(value);
  }

  public Rectangle getBounds()
  {
    boolean flag = ConnectionEnd.flag;
    Rectangle original = null;

    // An empty composite reports width and height of -1, which Rectangle treats as empty.
    if (this.drawables.size() == 0)
      return new Rectangle(0, 0, -1, -1);

    Rectangle result;
    for (int i = 0; i < this.drawables.size(); ++i)
    {
      result = ((Paintable) this.drawables.get(i)).getBounds();

      if (flag)
        return result;

      if (original == null)
        original = (result != null) ? new Rectangle(result) : null;
      else
        Geometry.union(original, result, original);

      if (flag) {
        break;
      }
    }
    return original;
  }

  public void paint(Graphics2D g2d)
  {
    boolean flag = ConnectionEnd.flag;

    for (int i = 0; i < this.drawables.size(); ++i)
    {
      Paintable d = (Paintable) this.drawables.get(i);
      d.paint(g2d);

      if (flag)
        break;
    }
  }
}
