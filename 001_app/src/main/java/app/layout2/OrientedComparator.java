package app.layout2;

import java.util.Comparator;

import app.config.ArraySorter;
import app.geom.Distance;

/**
 * Compares two points by their first coordinate if horizontal, otherwise by their
 * second coordinate. The order is reversed unless increasing.
 */
class OrientedComparator implements Comparator {
  private final boolean horizontal;
  private final boolean increasing;
  private final StateCache outer;

  OrientedComparator(StateCache outer, boolean horizontal, boolean increasing ) {
    this.outer = outer;
    this.horizontal = horizontal;
    this.increasing = increasing;
  }

  public int compare(final Object o1, final Object o2) {
    final Distance p1 = (Distance)o1;
    final Distance p2 = (Distance)o2;

    int result;
    // For example, (1,5) sorts before (3,2) when horizontal and increasing, but after it when
    // vertical and increasing.
    if (horizontal) {
      result = ArraySorter.compare(p1.getX(), p2.getX());
    } else {
      result = ArraySorter.compare(p1.getY(), p2.getY());
    }
    if (increasing) {
      return result;
    } else {
      return -result;
    }
  }
}
