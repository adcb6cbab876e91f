package app.graph.route;

import java.util.Comparator;

/**
 * Orders route nodes by the minimum of their spans.
 */
class YOrderComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    final RouteEdgeGroup seg1 = (RouteEdgeGroup) o1;
    final RouteEdgeGroup seg2 = (RouteEdgeGroup) o2;

    // Using the sign of the difference keeps a gap such as 0.4 from collapsing to 0, as an int
    // cast would.
    final double result = seg1.getRangeY().getMin() - seg2.getRangeY().getMin();
    if (result == 0.0) {
      return 0;
    }
    return result < 0.0 ? -1 : 1;
  }
}
