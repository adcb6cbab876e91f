package app.geometry;

import java.util.Comparator;

import app.config.Tagged;

/**
 * Compares points by their y-coordinate. A floating-point comparison is
 * used when its result is certain, otherwise the exact coordinates are
 * compared.
 */
class YComparator implements Comparator, Tagged {

  public int compare(Object o1, Object o2) {
    Point2 p1 = (Point2) o1;
    Point2 p2 = (Point2) o2;

    // compare Y
    double d1 = p1.getYDouble() * p2.getWeightDouble();
    double d2 = p2.getYDouble() * p1.getWeightDouble();
    // If error is below 1, values within the margin are exact integers and therefore equal.
    double error = 4 * (Math.abs(d1) + Math.abs(d2)) * ExactPredicates.getEpsilon();
    // decide on Y only if the difference exceeds the error margin
    double difference = d1 - d2;
    if (difference > error) return 1;
    if (difference < -error) return -1;
    // Otherwise it falls back to an exact cross-weighted comparison.
    if (error < 1) return 0;
    return p1.getY().multiply(p2.getWeight()).compareTo(p2.getY().multiply(p1.getWeight()));
  }
}
