/*
 * Rectangle-shaped record for one routing item, holding its bounds, an owner, an attribute map,
 * eight port offsets, and slots for shape, properties and port constraints. Each instance takes
 * the next value of a class-wide counter as its index. Indexes therefore follow construction order
 * until resetIndexCounter sets the counter back to 0.
 */
package app.graph.route;

import app.geom.Rect;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class EdgeData
{
  /**
   * Static and shared by all instances; every constructor call, including the one in unionOf,
   * advances it.
   */
  private static int indexCounter = 0;
  private final Rect bounds;
  private final HashMap attributes;
  private final ScanItem owner;
  private final int index;
  private final double[] portOffsets;
  private PortConstraints extraInfo;
  private SegmentSearch shape;
  private HashMap properties;

  public EdgeData(Rect bounds, ScanItem owner)
  {
    this.bounds = bounds;
    this.index = indexCounter++;
    this.owner = owner;
    this.attributes = new HashMap();
    // Fixed at eight entries; getPortOffset and setPortOffset accept indexes 0 to 7 only and throw
    // ArrayIndexOutOfBoundsException otherwise.
    this.portOffsets = new double[8];
  }

  public EdgeData(double x, double y, double width, double height, ScanItem owner)
  {
    this(new Rect(x, y, width, height), owner);
  }

  public Object putAttribute(Object key, Object value)
  {
    return attributes.put(key, value);
  }

  public Object getAttribute(Object key)
  {
    return attributes.get(key);
  }

  public Object removeAttribute(Object key)
  {
    return attributes.remove(key);
  }

  public void clearAttributes()
  {
    attributes.clear();
  }

  SegmentSearch getShape()
  {
    return shape;
  }

  void setShape(SegmentSearch route)
  {
    this.shape = route;
  }

  HashMap getProperties()
  {
    return properties;
  }

  void setProperties(HashMap properties)
  {
    this.properties = properties;
  }

  double getPortOffset(int index)
  {
    return portOffsets[index];
  }

  void setPortOffset(int index, double value)
  {
    portOffsets[index] = value;
  }

  PortConstraints getExtraInfo()
  {
    return extraInfo;
  }

  void setExtraInfo(PortConstraints extraInfo)
  {
    this.extraInfo = extraInfo;
  }

  public ScanItem getOwner()
  {
    return owner;
  }

  public int getIndex()
  {
    return index;
  }

  static void resetIndexCounter()
  {
    indexCounter = 0;
  }

  public Rect getBounds()
  {
    return bounds;
  }

  public double getX()
  {
    return bounds.getX();
  }

  public double getY()
  {
    return bounds.getY();
  }

  public double getRight()
  {
    return bounds.getX() + bounds.getWidth();
  }

  public double getBottom()
  {
    return bounds.getY() + bounds.getHeight();
  }

  public double getWidth()
  {
    return bounds.getWidth();
  }

  public double getHeight()
  {
    return bounds.getHeight();
  }

  /**
   * LEFT and RIGHT give the span getX..getRight on the top and bottom edges; TOP and BOTTOM give
   * the span getY..getBottom on the left and right edges. A side matching none of these, such as
   * null, gives null.
   */
  public CandidatePoint getSidePoint(Side side)
  {
    if(side == Side.LEFT) {
      return new CandidatePoint(getX(), getRight(), getY(), false);
    } else if(side == Side.RIGHT) {
      return new CandidatePoint(getX(), getRight(), getBottom(), false);
    } else if(side == Side.TOP) {
      return new CandidatePoint(getY(), getBottom(), getX(), true);
    } else if(side == Side.BOTTOM) {
      return new CandidatePoint(getY(), getBottom(), getRight(), true);
    }
    return null;
  }

  /**
   * Returns the bounding box of all items, with no owner. An empty collection leaves x and y at
   * Double.MAX_VALUE and width and height at negative infinity, because -MAX_VALUE minus MAX_VALUE
   * overflows.
   */
  static EdgeData unionOf(Collection collection)
  {
    double minLeft = Double.MAX_VALUE;
    double maxRight = -Double.MAX_VALUE;
    double minTop = Double.MAX_VALUE;
    double maxBottom = -Double.MAX_VALUE;
    for(Iterator it = collection.iterator(); it.hasNext();) {
      EdgeData next = (EdgeData)it.next();
      minLeft = Math.min(minLeft, next.getX());
      maxRight = Math.max(maxRight, next.getRight());
      minTop = Math.min(minTop, next.getY());
      maxBottom = Math.max(maxBottom, next.getBottom());
    }
    return new EdgeData(minLeft, minTop, maxRight - minLeft, maxBottom - minTop, (ScanItem)null);
  }
}
