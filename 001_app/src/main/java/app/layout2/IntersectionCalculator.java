package app.layout2;

import app.geom.Distance;

/**
 * An interface for objects that can calculate the intersection of a node layout
 * and a line segment.
 * <p>
 * Objects that implement this interface can be registered as data provider for
 * {@link #SOURCE_INTERSECTION_CALCULATOR_DPKEY} and {@link #TARGET_INTERSECTION_CALCULATOR_DPKEY}.
 * </p>
 */
public interface IntersectionCalculator {
  /**
   * Data provider key for the calculator used at the <b>source</b> of an edge.
   */
  public static final Object SOURCE_INTERSECTION_CALCULATOR_DPKEY = "y.layout.IntersectionCalculator.SOURCE_INTERSECTION_CALCULATOR_DPKEY";

  /**
   * Data provider key for the calculator used at the <b>target</b> of an edge.
   */
  public static final Object TARGET_INTERSECTION_CALCULATOR_DPKEY = "y.layout.IntersectionCalculator.TARGET_INTERSECTION_CALCULATOR_DPKEY";

  /**
   * Calculates the intersection point of the line segment defined by the two coordinate pairs
   * with a node described by the node layout parameter.
   * @param node the layout of the node that defines the shape and location to intersect with.
   * @param x1 the x-coordinate of the first point of the line segment.
   * @param y1 the y-coordinate of the first point of the line segment.
   * @param x2 the x-coordinate of the second point of the line segment.
   * @param y2 the y-coordinate of the second point of the line segment.
   * @return the intersection point.
   */
  public Distance calculateIntersection(NodeLayout node, double x1, double y1, double x2, double y2);
}
