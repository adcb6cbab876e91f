package app.layout2;

import app.geom.Distance;
import app.geom.Geometry;

/**
 * Polar placement: radius from the anchor, theta in radians relative to the edge direction, and
 * the label's own rotation angle.
 */
public class PolarOffset {

  double radius;
  double theta;
  double angle;

  /**
   * Creates a polar offset with radius 50.
   */
  public PolarOffset() {
    this(50.0D, 0.0D, 0.0D);
  }

  /**
   * @param radius double
   * @param theta double
   */
  public PolarOffset(double radius, double theta) {
    this(radius, theta, 0.0D);
  }

  /**
   * @param radius double
   * @param theta double
   * @param angle double
   */
  public PolarOffset(double radius, double theta, double angle) {
    this.radius = radius;
    this.theta = theta;
    this.angle = angle;
  }

  public double getAngle() {
    return this.angle;
  }

  public void setAngle(double angle) {
    this.angle = angle;
  }

  /**
   * @return Distance
   */
  public Distance toPoint() {
    // Radius and theta are passed unconverted.
    return new Distance(this.radius, this.theta);
  }

  /**
   * @param radius double
   * @param theta double
   */
  public void setRadiusTheta(double radius, double theta) {
    this.radius = radius;
    this.theta = theta;
  }

  /**
   * @return String
   */
  public String toString() {
    return this.getClass() + " radius=" + this.radius + "  theta(deg)=" +
        Geometry.toDegrees(this.theta);
  }
}
