package app.geometry;

import java.util.Comparator;

import app.config.Tagged;

/**
 * Compares segments by the slope of their lines; vertical segments
 * come after all others.
 */
class SegmentComparator implements Comparator, Tagged {

  public int compare(Object o1, Object o2) {
    Segment s1 = (Segment) o1;
    Segment s2 = (Segment) o2;

    ExactNumber alpha1 = s1.getAlpha();
    ExactNumber alpha2 = s2.getAlpha();
    ExactNumber beta1 = s1.getBeta();
    ExactNumber beta2 = s2.getBeta();

    // A zero alpha means the segment is vertical, or degenerate if beta is also zero.
    boolean t1 = (alpha1.signum() == 0);
    boolean t2 = (alpha2.signum() == 0);
    // if neither line is vertical
    if (!t1 && !t2) {
      // This compares the slopes beta1/alpha1 and beta2/alpha2 by cross-multiplying; each product
      // carries the other segment's alpha.
      int cmp = beta1.multiply(alpha2).compareTo(beta2.multiply(alpha1));
      // Multiplying by alpha values flips the comparison when their signs differ, so the result is
      // negated to correct for it.
      int neg = alpha1.signum() * alpha2.signum();
      // return opposite result if we are really comparing
      // lines with negative alpha (reflected x-coordinate !)
      return (neg < 0) ? -cmp : cmp;
    }
    // both lines are vertical
    if (t1 && t2) {
      return 0;
    }
    // A vertical segment is ranked as greater than any non-vertical one.
    if (t2) {
      return -1;
    }
    return 1;
  }
}
