package app.graph.route;

import app.config.ArraySorter;
import app.config.IntMaps;
import app.graph.NodeMap;
import app.layout2.Side;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Orders route nodes by their spans and by the side of their path they were assigned to.
 */
class SpanSideComparator implements Comparator {

  static final int SIDE_NONE = 0;
  static final int SIDE_LEFT = 1;
  static final int SIDE_RIGHT = 2;

  private static final int MODE_FIRST = 0;
  private static final int MODE_SECOND = 1;
  private static final int MODE_THIRD = 2;

  private final RouteCache graph;
  private final NodeMap edgeValues;
  private boolean reversed;
  private int mode;

  SpanSideComparator(RouteCache graph) {
    this.graph = graph;
    edgeValues = IntMaps.newIndexedMap();

    mode = MODE_SECOND;
  }

  boolean isReversed() {
    return reversed;
  }

  void setReversed(boolean reversed) {
    this.reversed = reversed;
  }

  int getMode() {
    return mode;
  }

  void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Assigns each node a side value derived from the sides of its left and right neighbours on its path.
   * 
   * @param layout2 LayoutGraph
   */
  void assignTracks(LayoutGraph layout2) {
    // Stores one side value per node; compare reads these values, so this must run over the nodes
    // before sorting them.
    for (RouteEdgeGroup node : (ArrayList<RouteEdgeGroup>) layout2.getNodeList()) {
      int side = SIDE_NONE;

      if (node.getOwner() != null) {
        final ClusterMember routingGraph = graph.findPath(node.getOwner());
        final RouteEdgeGroup left = routingGraph.leftOf(node);
        final RouteEdgeGroup right = routingGraph.nextNode(node);

        // With both neighbours, only opposite sides (UP then DOWN, LEFT then RIGHT, or the
        // reverse) set a value; equal sides such as UP and UP keep SIDE_NONE.
        if (left != null && right != null) {

          if ((left.getSide() == Side.UP && right.getSide() == Side.DOWN)
              || (left.getSide() == Side.LEFT && right.getSide() == Side.RIGHT)) {
            side = SIDE_RIGHT;
          } else if ((left.getSide() == Side.DOWN && right.getSide() == Side.UP)
              || (left.getSide() == Side.RIGHT && right.getSide() == Side.LEFT)) {
            side = SIDE_LEFT;
          }
        } else if (left != null) {

          // With only a left neighbour, UP or LEFT gives SIDE_RIGHT and anything else gives
          // SIDE_LEFT; a lone right neighbour maps the other way round.
          if (left.getSide() == Side.UP || left.getSide() == Side.LEFT) {
            side = SIDE_RIGHT;
          } else {
            side = SIDE_LEFT;
          }
        } else if (right != null) {
          if (right.getSide() == Side.UP || right.getSide() == Side.LEFT) {
            side = SIDE_LEFT;
          } else {
            side = SIDE_RIGHT;
          }
        }
      }
      // Nodes without a route key or without any neighbour are stored as SIDE_NONE.
      this.edgeValues.setInt(node, side);
    }
  }

  public int compare(Object o1, Object o2) {

    final RouteEdgeGroup e1 = (RouteEdgeGroup) o1;
    final RouteEdgeGroup e2 = (RouteEdgeGroup) o2;

    final int side1 = this.edgeValues.getInt(e1);
    final int side2 = this.edgeValues.getInt(e2);

    // When set, the side value decides first and spans only break ties; otherwise spans decide
    // first.
    final boolean seperateComparator = isReversed();

    if (seperateComparator) {
      // same side: order by side first, then by mode
      if (side1 == side2) {
        final int dominant = compareBySide(e1, e2);
        if (dominant != 0) {
          return dominant;
        }

        return compareByMode(e1, e2);
      }
      // Different sides sort by their value: SIDE_NONE, then SIDE_LEFT, then SIDE_RIGHT.
      return ArraySorter.compare(side1, side2);
    }

    // order by mode first, then by side
    final int dominant = compareByMode(e1, e2);
    if (dominant != 0) {
      return dominant;
    }
    if (side1 == side2) {
      return compareBySide(e1, e2);
    }
    return ArraySorter.compare(side1, side2);

  }

  /**
   * A mode outside the three constants makes every pair equal here.
   */
  private int compareByMode(RouteEdgeGroup e1, RouteEdgeGroup e2) {
    final Interval b1 = e1.getSpan();
    final Interval b2 = e2.getSpan();

    // center first, then length
    if (getMode() == MODE_FIRST) {
      int result = ArraySorter.compare((b1.getCenter()), b2.getCenter());
      if (result != 0) {
        return result;
      }
      return ArraySorter.compare(b1.getLength(), b2.getLength());
    }
    // min first, then max
    if (getMode() == MODE_SECOND) {
      int result = ArraySorter.compare(b1.getMin(), b2.getMin());
      if (result != 0) {
        return result;
      }
      return ArraySorter.compare((b1.getMax()), b2.getMax());
    }

    // max first, then min
    if (getMode() == MODE_THIRD) {
      int result = ArraySorter.compare((b1.getMax()), b2.getMax());
      if (result != 0) {
        return result;
      }
      return ArraySorter.compare(b1.getMin(), b2.getMin());
    }
    return 0;
  }

  /**
   * A missing interval counts as length 0.
   */
  private static double lengthOf(final Interval i) {
    if (i == null) {
      return 0.0;
    }

    return i.getMax() - i.getMin();
  }

  /** A node in no group counts as length 0; else the length of the group's bounds. */
  private static double lengthOf(final Group group) {
    return group == null ? 0.0 : lengthOf(group.getBounds());
  }

  /**
   * Compares by the length of the extra intervals, or of the base intervals when neither node has one; the order is
   * reversed on the right side.
   */
  private int compareBySide(RouteEdgeGroup e1, RouteEdgeGroup e2) {
    // Only e1's side is read; both callers reach this only when the two sides are equal.
    final int side = edgeValues.getInt(e1);
    if (!(side == SIDE_LEFT || side == SIDE_RIGHT)) {
      return 0;
    }

    double length1, length2;
    // If either node has an extra interval, both are measured by it, so a missing one counts as 0
    // against the other.
    if (e1.getExtra() != null || e2.getExtra() != null) {
      length1 = lengthOf(e1.getExtra());
      length2 = lengthOf(e2.getExtra());
    } else {
      length1 = lengthOf(e1.getExtent());
      length2 = lengthOf(e2.getExtent());
    }
    // Lengths 2 and 5 give -1 on the left side and +1 on the right, so the right side sorts
    // longest first.
    return (side == SIDE_LEFT)
        ? ArraySorter.compare(length1, length2)
        : -ArraySorter.compare(length1, length2);
  }
}
