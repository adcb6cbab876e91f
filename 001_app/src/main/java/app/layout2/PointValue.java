package app.layout2;

import app.geom.Distance;

/**
 * The <code>PointValue</code> class specifies a point with an offset and a weight.
 */
public class PointValue {
  double x;
  double y;
  double offset;
  double weight;

  public PointValue() {
    // Offset defaults to 0 and weight to -1 when they are not given.
    this(0,0,0,-1);
  }
  public PointValue(double x, double y) {
    this(x,y,0,-1);
  }
  PointValue(double x, double y, double offset, double weight) {
    this.x = x;
    this.y = y;
    this.offset = offset;
    this.weight = weight;
  }

  /**
   * Offset and weight are not carried into the returned point.
   */
  public Distance toPoint() {
    return new Distance(x, y);
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }
}
