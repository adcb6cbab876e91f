/*
 * Orders edge groups by the low end of their range, ascending, or by their box's y when they have
 * no range.
 */
package app.graph.route;

import app.config.ArraySorter;
import java.util.Comparator;

class RangeMinComparator implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    RouteEdgeGroup ag1 = (RouteEdgeGroup) o1;
    RouteEdgeGroup ag2 = (RouteEdgeGroup) o2;
    double v1 = ag1.getRange() != null ? ag1.getRange().getMin() : ag1.getBox().getY();
    double v2 = ag2.getRange() != null ? ag2.getRange().getMin() : ag2.getBox().getY();
    return ArraySorter.compare(v1, v2);
  }
}
