/*
 * Holds one candidate label position attached to an edge: a fixed anchor point, one of four sides,
 * and mutable offsets and extents that subclasses set. The label-coordinate getters combine the
 * offsets with the anchor, and the side decides the sign of each offset. Subclasses therefore
 * choose offsets as plain distances, and the getters turn them into coordinates. Subclasses also
 * supply the geometry through createGeometry.
 */
package app.graph.route;

import app.geom.SweepHandler;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import java.util.Collections;
import java.util.List;

abstract class AbstractLabelPosition implements SweepHandler
{
  private final Arc edge;
  private final double anchorX;
  private final double anchorY;
  private final byte side;
  private boolean selected;

  private double offsetX;
  private double offsetY;
  private double extentX;
  private double extentY;

  double bias;
  Node node;

  /**
   * Side codes; getSide, the is... tests and sideBetween compare against these four values only.
   */
  public static final byte WEST = 0;
  public static final byte NORTH = 1;
  public static final byte EAST = 2;
  public static final byte SOUTH = 3;

  protected AbstractLabelPosition(Arc edge, double anchorX, double anchorY, byte side)
  {
    this.edge = edge;
    this.anchorX = anchorX;
    this.anchorY = anchorY;
    this.side = side;
  }

  public byte getSide()
  {
    return side;
  }

  public boolean isVertical()
  {
    return side == NORTH || side == SOUTH;
  }

  public boolean isNorthOrWest()
  {
    return side == WEST || side == NORTH;
  }

  public boolean isNorthOrEast()
  {
    return side == NORTH || side == EAST;
  }

  public Arc getEdge()
  {
    return edge;
  }

  public double getAnchorX()
  {
    return anchorX;
  }

  public double getAnchorY()
  {
    return anchorY;
  }

  /**
   * NORTH and SOUTH subtract offsetX from anchorX, while WEST and EAST add it. For example,
   * anchorX 100 and offsetX 8 give 92 on NORTH and 108 on EAST.
   */
  public double getLabelX()
  {
    if(isVertical()) {
      return anchorX - offsetX;
    } else {
      return anchorX + offsetX;
    }
  }

  public double getLabelXAlt()
  {
    if(isVertical()) {
      return anchorX - offsetY;
    } else {
      return anchorX + offsetY;
    }
  }

  /**
   * WEST and NORTH subtract offsetX from anchorY, while EAST and SOUTH add it, so the X and Y
   * getters share one offset with independent signs.
   */
  public double getLabelY()
  {
    if(isNorthOrWest()) {
      return anchorY - offsetX;
    } else {
      return anchorY + offsetX;
    }
  }

  public double getLabelYAlt()
  {
    if(isNorthOrWest()) {
      return anchorY - offsetY;
    } else {
      return anchorY + offsetY;
    }
  }

  protected double getOffsetX()
  {
    return offsetX;
  }

  protected void setOffsetX(double offsetX)
  {
    this.offsetX = offsetX;
  }

  protected double getOffsetY()
  {
    return offsetY;
  }

  protected void setOffsetY(double offsetY)
  {
    this.offsetY = offsetY;
  }

  public double getExtentX()
  {
    return extentX;
  }

  public void setExtentX(double extentX)
  {
    this.extentX = extentX;
  }

  public double getExtentY()
  {
    return extentY;
  }

  public void setExtentY(double extentY)
  {
    this.extentY = extentY;
  }

  public Object getPayload()
  {
    return null;
  }

  /**
   * Returns the shared immutable empty list, so callers must not add to it.
   */
  public List getPoints()
  {
    return Collections.EMPTY_LIST;
  }

  public boolean isSelected()
  {
    return selected;
  }

  protected void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  public abstract EdgeList createGeometry();

  /**
   * higher1 holds when r1 starts more than 1E-6 right of r2's leftmost end; higher2 holds when r2
   * starts more than 1E-6 below r1's topmost end. Both true gives NORTH, only higher1 gives WEST,
   * only higher2 gives SOUTH, and neither gives EAST.
   */
  public static byte sideBetween(SweepInput r1, SweepInput r2)
  {
    boolean higher1 = Math.min(r2.getStart().x, r2.getEnd().x) + 1E-6D < r1.getStart().x;
    boolean higher2 = Math.min(r1.getStart().y, r1.getEnd().y) + 1E-6D < r2.getStart().y;
    byte side;
    if(higher1 && !higher2) {
      side = WEST;
    } else if(higher1) {
      side = NORTH;
    } else if(!higher2) {
      side = EAST;
    } else {
      side = SOUTH;
    }
    return side;
  }

  static double offsetXOf(AbstractLabelPosition position)
  {
    return position.offsetX;
  }
}
