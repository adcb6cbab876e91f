/*
 * Tracks a label anchor rectangle and an offset along one direction. pointAt measures from the
 * near edge for RIGHT or DOWN and from the far edge otherwise, always on the anchor's centre line.
 */
package app.graph.route;

import app.geom.Distance;
import app.geom.Rect;
import app.layout2.Side;

class LabelAnchor
{
  private final Side direction;
  private Rect anchor;
  private double offset;
  private double inset;

  LabelAnchor(Side direction, Rect anchorRef, double offset)
  {
    this.direction = direction;
    this.anchor = anchorRef;
    this.offset = offset;
    // The inset is the extent left after the offset, and moveAlong does not update it. With width
    // 40 and offset 10 the inset is 30, so pointAt(5) for RIGHT at x 0 is 35 even after the anchor
    // grows.
    inset = (direction.isHorizontal() ? anchorRef.getWidth() : anchorRef.getHeight()) - offset;
  }

  public Side getDirection()
  {
    return direction;
  }

  public Rect getAnchor()
  {
    return anchor;
  }

  public double getOffset()
  {
    return offset;
  }

  void moveAlong(Rect bounds, double offset)
  {
    anchor = Rect.union(anchor, bounds);
    this.offset = this.offset + offset;
  }

  Distance pointAt(double offset)
  {
    if(direction.isHorizontal()) {
      double x = direction == Side.RIGHT ? anchor.getX() + inset + offset :
                                                                anchor.getX() + anchor.getWidth() - inset - offset;
      return new Distance(x, anchor.getY() + anchor.getHeight() / 2.0D);
    } else {
      double y = direction == Side.DOWN ? anchor.getY() + inset + offset :
                                                              anchor.getY() + anchor.getHeight() - inset - offset;
      return new Distance(anchor.getX() + anchor.getWidth() / 2.0D, y);
    }
  }

  static double offsetOf(LabelAnchor info)
  {
    return info.offset;
  }
}
