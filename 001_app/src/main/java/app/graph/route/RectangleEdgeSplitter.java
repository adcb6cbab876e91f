package app.graph.route;

import app.geom.Distance;
import app.geom.PairListener;
import app.geom.Rect;
import app.geom.SweepInput;

/**
 * A {@link PairListener} that adds to a {@link PointCollector} the intersections of its line with two sides of the
 * {@link Rect} of a {@link BoundsAdapter}.
 */
class RectangleEdgeSplitter implements PairListener {

  /**
   * Accepts a {@link BoundsAdapter} and a {@link PointCollector} in either order; any other pair is ignored.
   */
  public void accept(Object arg1, Object arg2) {
    BoundsAdapter b = null;
    PointCollector pc = null;

    // The pair may arrive in either order, so both orders are matched before anything else is
    // read.
    if (arg1 instanceof BoundsAdapter && arg2 instanceof PointCollector) {
      b = (BoundsAdapter) arg1;
      pc = (PointCollector) arg2;
    } else if (arg1 instanceof PointCollector && arg2 instanceof BoundsAdapter) {
      b = (BoundsAdapter) arg2;
      pc = (PointCollector) arg1;
    } else {
      return;
    }

    final Rect rect = b.getBounds();
    final SweepInput line = pc.getEdgeRef();
    // A line that is not vertical is tested against the left and right sides of the rectangle; a
    // vertical line against the top and bottom sides.
    if (!AbstractLabeling.isVertical(line)) {
      pc.addPoint(
          SweepInput.intersect(
              new SweepInput(
                  new Distance(rect.getX(), rect.getY()),
                  new Distance(rect.getX(), rect.getY() + rect.getHeight())),
              line));

      // The right side lies at x + width, running from y to y + height.
      pc.addPoint(
          SweepInput.intersect(
              new SweepInput(
                  new Distance(rect.getX() + rect.getWidth(), rect.getY()),
                  new Distance(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight())),
              line));
    } else {
      // The top side lies at y and the bottom side at y + height, both running from x to x +
      // width.
      pc.addPoint(
          SweepInput.intersect(
              new SweepInput(
                  new Distance(rect.getX(), rect.getY()),
                  new Distance(rect.getX() + rect.getWidth(), rect.getY())),
              line));

      pc.addPoint(
          SweepInput.intersect(
              new SweepInput(
                  new Distance(rect.getX(), rect.getY() + rect.getHeight()),
                  new Distance(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight())),
              line));
    }
  }
}
