package app.geometry;

import java.util.Comparator;

import app.config.Tagged;

/**
 * Compares points by their x-coordinate. A floating-point comparison is
 * used when its result is certain, otherwise the exact coordinates are
 * compared.
 */
class XComparator implements Comparator, Tagged {

  public int compare(Object o1, Object o2) {
    Point2 p1 = (Point2) o1;
    Point2 p2 = (Point2) o2;

    // compare X
    double d1 = p1.getXDouble() * p2.getWeightDouble();
    double d2 = p2.getXDouble() * p1.getWeightDouble();
    // There is a floating-point error bound scaled to the operand sizes.
    double error = 4 * (Math.abs(d1) + Math.abs(d2)) * ExactPredicates.getEpsilon();
    double difference = d1 - d2;
    // decide on X only if the difference exceeds the error margin
    if (difference > error) return 1;
    if (difference < -error) return -1;
    // If error is below 1, values within the margin are exact integers and therefore equal.
    if (error < 1) return 0;
    return p1.getX().multiply(p2.getWeight()).compareTo(p2.getX().multiply(p1.getWeight()));
  }

}
