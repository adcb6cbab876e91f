/*
 * Wraps an EdgeList of FilterNode path nodes that callers fill through the constructors and add,
 * then read through a fresh PathIterator each time. getLength walks slots from the first slot
 * along getPrev, adding each node's edge count. connectAll links every node of one Edge to every
 * node of another through an EdgeFilter. When SweepLine.stopped is set, every loop here ends after
 * its first pass.
 */
package layout.orthogonal.flow;

import app.graph.EdgeList;
import app.graph.PathIterator;
import app.graph.Slot;
import app.graph.solver.EdgeFilter;
import app.graph.solver.FilterNode;

/**
 * List of path nodes; its length is the sum of the nodes' edge counts.
 */
public class Edge {

  private EdgeList segments;

  public Edge() {
    this.segments = new EdgeList();
  }

  public Edge(FilterNode node) {
    this();
    add(node);
  }

  public void add(FilterNode node) {
    segments.add(node);
  }

  public double getLength() {
    final boolean stopped = SweepLine.stopped;
    double length = 0.0D;
    Slot slot = segments.firstSlot();
    for (; slot != null; slot = slot.getPrev()) {
      length += ((FilterNode) slot.getValue()).getEdgeCount();
      if (stopped) {
        break;
      }
    }
    return length;
  }

  public PathIterator iterator() {
    return segments.pathIterator();
  }

  public FilterNode getFirst() {
    return (FilterNode) iterator().getCurrent();
  }

  /**
   * Calls connect once for each ordered pair, with the from nodes in the outer loop and the same i
   * throughout; 2 and 3 nodes give 6 calls, and an empty side gives none.
   */
  public static void connectAll(EdgeFilter filter, Edge from, Edge to, int i) {
    final boolean stopped = SweepLine.stopped;
    PathIterator it = from.iterator();
    do {
      if (it.hasCurrent()) {
        FilterNode pair = (FilterNode) it.getCurrent();
        PathIterator inner = to.iterator();
        do {
          if (inner.hasCurrent()) {
            filter.connect(pair, (FilterNode) inner.getCurrent(), i);
            inner.next();
          } else {
            break;
          }
        } while (!stopped);
        if (stopped) {
          break;
        }
        it.next();
      } else {
        break;
      }
    } while (!stopped);
  }

  public String toString() {
    final boolean stopped = SweepLine.stopped;
    StringBuffer buffer = new StringBuffer();
    PathIterator it = iterator();
    do {
      if (it.hasCurrent()) {
        FilterNode node = (FilterNode) it.getCurrent();
        buffer.append(node.toString() + "  ");
        it.next();
      } else {
        break;
      }
    } while (!stopped);
    return buffer.toString();
  }
}
