package app.graph.route;

import app.geom.Rect;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.Attributes;
import app.layout2.Side;
import java.util.Iterator;
import java.util.List;

/**
 * Route edge that can group child edges; bounds and port changes are passed on to every child.
 */
public class RouteEdgeGroup extends RouteEdgeBase
{
  private final Arc owner;
  private List children;
  private boolean flag;
  private Group extra;
  private double cost;
  boolean hasChildFlag;

  public RouteEdgeGroup(Arc owner, int index, Side sideInfo, Interval c, Interval d, Interval boundsInfo, List children)
  {
    super(owner, index, sideInfo, c, d, boundsInfo);
    this.owner = owner;
    this.children = children;
    // Children may be null. hasChildFlag is set when any child is flagged, and the scan stops at
    // the first one found.
    if (children == null)
    {
      return;
    }
    for (Iterator it = children.iterator(); it.hasNext();)
    {
      if (((RouteEdge) it.next()).flagged)
      {
        hasChildFlag = true;
        break;
      }
    }

  }

  public RouteEdgeGroup(Arc owner, int index, SweepInput trackInfo)
  {
    super(owner, index, trackInfo);
    this.owner = owner;
  }

  public Arc getOwner()
  {
    return this.owner;
  }

  Group getExtra()
  {
    return extra;
  }

  void setExtra(Group extra)
  {
    this.extra = extra;
  }

  void setBounds(Interval range)
  {
    // The own bounds are set first, then each child receives the same range.
    super.setBounds(range);
    if (children == null)
    {
      return;
    }
    for (Iterator it = children.iterator(); it.hasNext();)
    {
      ((RouteEdge) it.next()).setBounds(range);
    }
  }

  /**
   * Requires children; an instance built by the SweepInput constructor has none, and this throws
   * NullPointerException.
   */
  public int getChildCount()
  {
    return children.size();
  }

  public RouteEdge getChild(int index)
  {
    return (RouteEdge) children.get(index);
  }

  public void setGroup(Group p)
  {
    super.setGroup(p);
    if (children == null)
    {
      return;
    }
    for (Iterator it = children.iterator(); it.hasNext();)
    {
      ((RouteEdge) it.next()).setGroup(p);
    }
  }

  double getCost()
  {
    return cost;
  }

  void setCost(double cost)
  {
    this.cost = cost;
  }

  /** Its x range, null when it has none. */
  public Interval getRange()
  {
    return getRangeX();
  }

  /** The box its x range (its line when it has none) and its y range span. */
  public Rect getBox()
  {
    return Interval.toBox(getRangeX() != null ? getRangeX() : node(), getRangeY());
  }

  /** Where its line may lie across its direction: its bounds. */
  Interval getExtent()
  {
    return node();
  }

  /** Whether its extent leaves its line one place only. */
  boolean isFixed()
  {
    return getExtent().getLength() == 0;
  }

  /** The one place of a fixed line. */
  double getFixedValue()
  {
    return getExtent().getMin();
  }

  /** Whether its line's place is an x coordinate (it runs up or down): the grid axis it snaps on. */
  boolean isFlexible()
  {
    return getSide() != null && getSide().isVertical();
  }

  /**
   * Its own least distance to the lines beside it: the minimal edge-to-edge distance of its edge's
   * descriptor when the graph gives its edge one, else none.
   */
  double getMinGap()
  {
    Attributes descriptors = owner == null ? null : owner.getGraph().getAttribute(AbstractLabeling.EDGE_DESCRIPTOR_KEY);
    NodeBox descriptor = descriptors == null ? null : (NodeBox) descriptors.get(owner);
    return descriptor == null ? 0 : descriptor.getMinimalEdgeToEdgeDistance();
  }

  /** The range it covers along its direction. */
  Interval getSpan()
  {
    return isFlexible() ? getRangeY() : getRangeX();
  }

  public boolean isFlag()
  {
    return flag;
  }

  public void setFlag(boolean flag)
  {
    this.flag = flag;
  }
}
