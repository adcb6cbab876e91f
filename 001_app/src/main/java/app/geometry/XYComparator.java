package app.geometry;

import java.util.Comparator;

import app.config.Tagged;

/**
 * Compares points lexicographically, first by x-coordinate and then by
 * y-coordinate. A floating-point comparison is used when its result is
 * certain, otherwise the exact coordinates are compared.
 */
class XYComparator implements Comparator, Tagged {

  public int compare(Object o1, Object o2) {
    Point2 p1 = (Point2) o1;
    Point2 p2 = (Point2) o2;

    // compare X
    double d1 = p1.getXDouble() * p2.getWeightDouble();
    double d2 = p2.getXDouble() * p1.getWeightDouble();
    // This is a floating-point error bound. When the difference lies inside it, the sign of the
    // double difference cannot be trusted.
    double error = 4 * (Math.abs(d1) + Math.abs(d2)) * ExactPredicates.getEpsilon();
    // decide on X only if the difference exceeds the error margin
    double difference = d1 - d2;
    if (difference > error) return 1;
    if (difference < -error) return -1;
    // If error is below 1, integer values within the margin must be equal; otherwise the exact
    // check is needed.
    if (error < 1) {
      // compare Y if it is not zero within given error margin
      d1 = p1.getYDouble() * p2.getWeightDouble();
      d2 = p2.getYDouble() * p1.getWeightDouble();
      error = 4 * (Math.abs(d1) + Math.abs(d2)) * ExactPredicates.getEpsilon();
      difference = d1 - d2;
      if (difference > error) return 1;
      if (difference < -error) return -1;
      if (error < 1) return 0;
    }

    // compare X
    int cmpX = p1.getX().multiply(p2.getWeight()).compareTo(p2.getX().multiply(p1.getWeight()));
    if (cmpX != 0) return cmpX;
    return p1.getY().multiply(p2.getWeight()).compareTo(p2.getY().multiply(p1.getWeight()));
  }

}
