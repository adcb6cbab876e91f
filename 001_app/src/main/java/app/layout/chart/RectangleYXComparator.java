/*
 * Orders rectangles by their y coordinate and breaks ties by x. Both arguments must be
 * Rectangle2D.Double, or the cast fails.
 */
package app.layout.chart;

import app.layout2.CoreLayouter;
import app.config.ArraySorter;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;

class RectangleYXComparator implements Comparator {

  private final CoreLayouter segmentGroup;

  RectangleYXComparator(CoreLayouter segmentGroup) {
    super();
    this.segmentGroup = segmentGroup;
  }

  public int compare(Object rect1, Object rect2) {
    Rectangle2D.Double R1 = (Rectangle2D.Double) rect1;
    Rectangle2D.Double R2 = (Rectangle2D.Double) rect2;
    int delta = ArraySorter.compare(R1.y, R2.y);
    // The x coordinate decides the order only when the y values compare equal.
    if (delta != 0)
      return delta;
    return ArraySorter.compare(R1.x, R2.x);
  }
}
