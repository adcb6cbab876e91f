/*
 * Joins two edge paths that arrive as a pair. Their last segments are intersected, and when a
 * crossing point exists, that point is appended to both paths so that they end at the same place.
 */
package app.layout.chart;

import app.geom.Distance;
import app.geom.PairListener;
import java.awt.geom.Point2D;

/**
 * connects two edge paths by intersecting their last segments.
 */
class IntersectionConnector implements PairListener {

  private final ConnectorHost host;

  IntersectionConnector(ConnectorHost host) {
    super();
    this.host = host;
  }

  /**
   * intersect a and b
   */
  public void accept(Object a, Object b) {
    final EdgePath aa = (EdgePath) a;
    final EdgePath ab = (EdgePath) b;

    Point2D intersection = GeometryUtils.intersect(aa.getLastSegment(), ab.getLastSegment(), true);
    // If there is no crossing point, both paths are left unchanged.
    if (intersection != null) {
      Distance part = new Distance(intersection.getX(), intersection.getY());
      aa.addPoint(part);
      ab.addPoint(part);
    }
  }

}
