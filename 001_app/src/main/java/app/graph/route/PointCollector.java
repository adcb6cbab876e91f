/*
 * Sweep handler that gathers points for one sweep input and reports that input's bounds.
 */
package app.graph.route;

import app.geom.Distance;
import app.geom.Rect;
import app.geom.SweepHandler;
import app.geom.SweepInput;
import app.graph.EdgeList;

class PointCollector implements SweepHandler
{
  private final SweepInput edge;
  private EdgeList points;

  PointCollector(SweepInput edge)
  {
    this.edge = edge;
  }

  public Rect getBounds()
  {
    return edge.getBounds();
  }

  SweepInput getEdgeRef()
  {
    return edge;
  }

  /**
   * Null points are ignored, and the list is created on the first non-null one, so getPoints stays
   * null until then.
   */
  void addPoint(Distance point)
  {
    if(point != null) {
      if(points == null) {
        points = new EdgeList();
      }
      points.add(point);
    }
  }

  EdgeList getPoints()
  {
    return points;
  }
}
