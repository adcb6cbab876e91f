/*
 * Holds the bookkeeping for one split: its two end nodes, a list of arcs begun with one edge, a
 * path of arcs, spans for four sides, a bend count, a flipped flag and progress flags for the left
 * and right legs. Most members only store and return what callers set. The real logic lives in two
 * places. computeSpans merges the side extents of the first listed arc with those of each path arc
 * and writes the merged extents back into the given map under that first arc. swapEnds exchanges
 * the source and target nodes.
 */
package app.sweep;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeList;


public class SplitNodeInfo
{
  //~ Instance/static variables ..............................................

  private boolean flipped;
  /**
   * These arc slots are stored and returned as given, and swapEnds leaves them unchanged.
   */
  private Arc sourceNode;
  private Arc targetNode;
  private Arc extraNode;
  private Node source;
  private Node target;
  private int bendCount;
  private NodeList nodes;
  private NodeList path;
  /**
   * These span values are held for callers only; computeSpans never touches them and writes its
   * merged extents into the map instead.
   */
  private double leftSpan;
  private double rightSpan;
  private double topSpan;
  private double bottomSpan;

  /* whether the left leg has already been reached */
  private boolean leftReached;

  /* whether the right leg has already been reached */
  private boolean rightReached;

  /* whether both legs have already been resolved */
  private boolean finished;

  //~ Constructors ...........................................................

  /**
   * Creates a new SplitNodeInfo instance.
   */
  SplitNodeInfo(
    Node source,
    Node target,
    Arc edge,
    NodeList path)
  {
    this.source    = source;
    this.target    = target;
    this.path      = path;
    // The given edge becomes the first element of nodes, and computeSpans reads that element as
    // the arc whose bounds it merges and replaces.
    this.nodes     = new NodeList(edge);
  }

  //~ Methods ................................................................

  public Arc getSourceNode()
  {
    return sourceNode;
  }

  public void setSourceNode(Arc sourceNode)
  {
    this.sourceNode = sourceNode;
  }

  public Arc getTargetNode()
  {
    return targetNode;
  }

  public void setTargetNode(Arc targetNode)
  {
    this.targetNode = targetNode;
  }

  public int getBendCount()
  {
    return bendCount;
  }

  public void setBendCount(int bendCount)
  {
    this.bendCount = bendCount;
  }

  public boolean isFlipped()
  {
    return flipped;
  }

  public void setFlipped(boolean flipped)
  {
    this.flipped = flipped;
  }

  public Node getSource()
  {
    return source;
  }

  public Node getTarget()
  {
    return target;
  }

  public NodeList getPath()
  {
    return path;
  }

  public NodeList getNodes()
  {
    return nodes;
  }

  private static SideExtents boundsFor(Arc node, Attributes m, SideExtents def)
  {
    // Falls back to def when the map is null or has no entry for the arc, so the result is still
    // null if def is null.
    if ((m != null) && (m.get(node) != null))
    {
      return (SideExtents) m.get(node);
    }
    return def;
  }

  /**
   * Merges the bounds of the first edge and of all path edges and stores
   * the result for the first edge.
   *
   * @param bounds the bounds per edge
   * @param defaultBounds the bounds used where the map has none
   */
  void computeSpans(final CapacityMap bounds, SideExtents defaultBounds)
  {
    final boolean CHECKS = LayoutContext.CHECKS;
    // Without a map there is nothing to read or write, so the call does nothing.
    if(bounds == null) return;
    
    Arc saved = (Arc) nodes.getFirst();
    SideExtents d = boundsFor(saved, bounds, defaultBounds);
    // A missing bound for the first arc counts as zero on each side.
    double left = d == null ? 0.0d : d.getLeft();
    double right = d == null ? 0.0d : d.getRight();
    double top = d == null ? 0.0d : d.getTop();

    ArcIterator it = path.newCursor();
    SideExtents result;
    while (true)
    {
      if (it.hasNext())
      {
        Arc n = it.current();

        d = boundsFor(n, bounds, defaultBounds);
        result = d;
        if (result != null)
        {
          // A path arc whose source differs from the first arc's source runs the other way, so its
          // left and right are swapped before merging; for example, start bounds left 2, right 5
          // and a reversed arc with left 7, right 3 give left 3, right 7.
          boolean flipped = ((n.source() != saved.source()));
          left = Math.max(left, flipped ? d.getRight() : d.getLeft());
          right = Math.max(right, flipped ? d.getLeft() : d.getRight());
          // Only left, right and top are merged; the bottom extent is never read here.
          top = Math.max(top, d.getTop());
        }
        it.advance();
        continue;
      }
      // The loop ends only through this branch, so the stored result is always a fresh object and
      // the default bounds are never written into.
      result = new SideExtents();
      break;
    }

    d = result;
    d.setLeft(left);
    d.setRight(right);
    d.setTop(top);
    bounds.set(saved, d);
  }

  void addNode(Arc node)
  {
    nodes.add(node);
  }

  public int getPathLength()
  {
    return path.size();
  }

  public double getLeftSpan()
  {
    return leftSpan;
  }

  public void setLeftSpan(double leftSpan)
  {
    this.leftSpan = leftSpan;
  }

  public double getRightSpan()
  {
    return rightSpan;
  }

  public void setRightSpan(double rightSpan)
  {
    this.rightSpan = rightSpan;
  }

  public double getTopSpan()
  {
    return topSpan;
  }

  public void setTopSpan(double topSpan)
  {
    this.topSpan = topSpan;
  }

  public double getBottomSpan()
  {
    return bottomSpan;
  }

  public void setBottomSpan(double bottomSpan)
  {
    this.bottomSpan = bottomSpan;
  }

  public void markFinished()
  {
    finished = true;
  }

  public void markLeftReached()
  {
    leftReached = true;
  }

  public void markRightReached()
  {
    rightReached = true;
  }

  public boolean isLeftReached()
  {
    return leftReached;
  }

  public boolean isRightReached()
  {
    return rightReached;
  }

  public boolean isFinished()
  {
    return finished;
  }

  /**
   * Swaps source and target.
   */
  public void swapEnds()
  {
    // Only the end nodes are exchanged; the arc slots, the flipped flag and the spans keep their
    // values.
    Node swap = target;
    target = source;
    source = swap;
  }

  public Arc getExtraNode()
  {
    return extraNode;
  }

  public void setExtraNode(Arc extraNode)
  {
    this.extraNode = extraNode;
  }

}
