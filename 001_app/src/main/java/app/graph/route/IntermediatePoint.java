/*
 * Pairs a location with its route tracker; toString shows only the location, under the name
 * IntermediatePointData.
 */
package app.graph.route;

import app.geom.Distance;

class IntermediatePoint
{
  Distance location;
  RouteTracker pointData;

  public IntermediatePoint(Distance location, RouteTracker pointData)
  {
    this.location = location;
    this.pointData = pointData;
  }

  public String toString()
  {
    final StringBuffer sb = new StringBuffer();
    sb.append("IntermediatePointData");
    sb.append("{location=").append(this.location);
    sb.append('}');
    return sb.toString();
  }
}
