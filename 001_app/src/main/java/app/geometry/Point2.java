package app.geometry;

/**
 * Represents a geometric point with possibly non-unit potentially large integer coordinates.
 *
 * The coordinates (x,y) are normalized, so that the weight w is positive.
 */
public class Point2 {

  private ExactNumber x;
  private ExactNumber y;
  private ExactNumber weight;
  /**
   * These doubles are taken once at construction, after normalisation, and the comparators use
   * them as fast filters.
   */
  private final double xDouble;
  private final double yDouble;
  private final double weightDouble;

  /**
   * This is a global mutable switch, read by ExactPredicates, HybridNumber, HybridInteger and
   * Segment. Changing it affects every number built afterwards.
   */
  public static int flipSigns = 0;

  /**
   * Constructs a new Point2 from the given homogeneous coordinates.
   */
  public Point2(ExactNumber xValue, ExactNumber yValue, ExactNumber weightValue) {
    // A weight of zero or less is normalised by negating all three parts, so the ratios stay the
    // same.
    if(weightValue.signum() > 0) {
      this.x = xValue;
      this.y = yValue;
      this.weight = weightValue;
    }
    else {
      this.x = xValue.negate();
      this.y = yValue.negate();
      this.weight = weightValue.negate();
    }
    this.xDouble = x.doubleValue();
    this.yDouble = y.doubleValue();
    this.weightDouble = weight.doubleValue();
  }

  /**
   *
   * @return the x-ordinate
   */
  public final ExactNumber getX() {
    return x;
  }

  /**
   *
   * @return the y-ordinate
   */
  public final ExactNumber getY() {
    return y;
  }

  public final ExactNumber getWeight() {
    return weight;
  }

  public final double getXDouble() {
    return xDouble;
  }

  public final double getYDouble() {
    return yDouble;
  }

  public final double getWeightDouble() {
    return weightDouble;
  }

  /**
   * Returns true if <code>other</code> has the same values for the x and y
   * ordinates.
   *
   * @param other
   *          a <code>Point2</code> with which to do the comparison.
   * @return true if <code>other</code> is a <code>Point2</code> with the same values for the x and y ordinates.
   */
  public final boolean equals(Object other) {
    if (other == this) {
        return true;
    }
    // not the same type
    if (!(other instanceof Point2)) {
        return false;
    }
    Point2 p2 = (Point2) other;
    // Equality compares the ratios x/w and y/w, so (2,4,2) equals (1,2,1).
    int cmpX = x.multiply(p2.getWeight()).compareTo(p2.getX().multiply(weight));
    int cmpY = y.multiply(p2.getWeight()).compareTo(p2.getY().multiply(weight));

    return (cmpX == 0) && (cmpY == 0);
  }

  public int hashCode() {
    // Only the signs of the ratios x/w and y/w are hashed, so equal points hash alike.
    int sw = weight.signum();
    return 31 * (x.signum() * sw) + y.signum() * sw;
  }

  public String toString() {
    return "X: " + x + " Y: " + y + " W: " + weight;
  }

}
