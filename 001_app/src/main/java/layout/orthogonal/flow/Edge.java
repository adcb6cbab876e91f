package layout.orthogonal.flow;

import app.graph.EdgeList;
import app.graph.PathIterator;
import app.graph.Slot;
import app.graph.solver.EdgeFilter;
import app.graph.solver.Node2;

/**
 * List of path nodes; its length is the sum of the nodes' edge counts.
 */
public class Edge {

  private EdgeList segments;

  public Edge() {
    this.segments = new EdgeList();
  }

  public Edge(Node2 node) {
    this();
    add(node);
  }

  public void add(Node2 node) {
    segments.add(node);
  }

  /**
   * An empty list has length 0.
   */
  public double getLength() {
    final boolean stopped = SweepLine.stopped;
    double length = 0.0D;
    Slot slot = segments.firstSlot();
    // Walks from the first slot along getPrev links, adding each node's edge count.
    for (; slot != null; slot = slot.getPrev()) {
      length += ((Node2) slot.getValue()).getEdgeCount();
      if (stopped) {
        break;
      }
    }
    return length;
  }

  public PathIterator iterator() {
    return segments.pathIterator();
  }

  public Node2 getFirst() {
    return (Node2) iterator().getCurrent();
  }

  /**
   * Calls connect once for each pair of nodes taken from both edges, always with the same i, so 3
   * and 4 nodes give 12 calls; an empty edge gives none.
   */
  public static void connectAll(EdgeFilter filter, Edge from, Edge to, int i) {
    final boolean stopped = SweepLine.stopped;
    PathIterator it = from.iterator();
    do {
      if (it.hasCurrent()) {
        Node2 pair = (Node2) it.getCurrent();
        PathIterator inner = to.iterator();
        do {
          if (inner.hasCurrent()) {
            filter.connect(pair, (Node2) inner.getCurrent(), i);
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
        Node2 node = (Node2) it.getCurrent();
        buffer.append(node.toString() + "  ");
        it.next();
      } else {
        break;
      }
    } while (!stopped);
    return buffer.toString();
  }
}
