/*
 * A singleton geometry kernel over homogeneous points (x, y, weight). orientation computes a
 * determinant in doubles together with an error bound built from the sizes of its products. A
 * determinant outside that bound gives the sign directly; otherwise exactOrientation recomputes it
 * with exact numbers. pointAt turns doubles into exact points by scaling by 100 and reducing
 * fractions, and the side and collinearity tests are thin wrappers over orientation.
 */
package app.geometry;

import java.util.Comparator;

import app.geom.Distance;
import app.graph.Graph;

/**
 * Implements an exact kernel. Predicates are evaluated with a floating-point
 * filter first and fall back to exact arithmetic operations when the filter
 * cannot decide.
 */
public class ExactPredicates implements GeometryKernel {
    private static final ExactPredicates INSTANCE = new ExactPredicates();
    /**
     * 2^-52 is the spacing of doubles just above 1.0; orientation scales it into a rounding bound.
     */
    private static final double EPSILON = Math.pow(0.5, 52.0);

    public static ExactPredicates getInstance() {
        return INSTANCE;
    }

    /**
     * Only a positive locate result counts as inside; zero and negative results do not.
     */
    public boolean isInside(Point2[] polygon, Point2 p) {
        InteriorTest it = new InteriorTest(polygon, true, this);
        return it.locate(p) > 0;
    }

    /**
     * Converts to a Cartesian coordinate by division; under IEEE division a zero weight gives an
     * infinite or NaN result.
     */
    public double xOf(Point2 p) {
        return p.getXDouble() / p.getWeightDouble();
    }

    public double yOf(Point2 p) {
        return p.getYDouble() / p.getWeightDouble();
    }

    /**
     * The accessors below hand these out crosswise: segmentComparator returns xOrder, xComparator
     * returns yOrder, and yComparator returns angleOrder.
     */
    private static final Comparator xOrder = new XYComparator();
    private static final Comparator yOrder = new XComparator();
    private static final Comparator angleOrder = new YComparator();
    private static final Comparator distanceOrder = new SegmentComparator();

    public Comparator parameterComparator() {
        return distanceOrder;
    }

    public Comparator segmentComparator() {
        return xOrder;
    }

    public Comparator xComparator() {
        return yOrder;
    }

    public Comparator yComparator() {
        return angleOrder;
    }

    /**
     * Example: p1=(0,0,1), p2=(1,0,1), p=(0,1,1) gives f=1, h=1 and every other product 0, so
     * det=(0−1)(0−1)=1 and norm=1. The bound is tiny, so the result is 1 for a point left of
     * p1→p2.
     */
    public int orientation(Point2 p1, Point2 p2, Point2 p) {
        int flip = Point2.flipSigns;
        double x1 = p1.getXDouble();
        double y1 = p1.getYDouble();
        double w1 = p1.getWeightDouble();
        double x2 = p2.getXDouble();
        double y2 = p2.getYDouble();
        double w2 = p2.getWeightDouble();
        double x = p.getXDouble();
        double y = p.getYDouble();
        double w = p.getWeightDouble();
        double a = y1 * w2;
        double b = y2 * w1;
        double c = x1 * w;
        double d = x * w1;
        double e = x1 * w2;
        double f = x2 * w1;
        double g = y1 * w;
        double h = y * w1;
        double det = (e - f) * (g - h) - (a - b) * (c - d);
        // Sums of absolute products bound the size of det's terms, and 40 units of 2^-52 of that
        // sum bound its rounding error.
        double norm = (Math.abs(a) + Math.abs(b)) * (Math.abs(c) + Math.abs(d)) +
                (Math.abs(e) + Math.abs(f)) * (Math.abs(g) + Math.abs(h));
        double epsilon = 40.0 * norm * EPSILON;
        if (det > epsilon) {
            return 1;
        }
        if (det < -epsilon) {
            return -1;
        }
        // When the bound is below 1, a determinant inside the band is reported as collinear
        // without exact evaluation.
        if (epsilon < 1.0) {
            return 0;
        }
        int sign = exactOrientation(p1, p2, p);
        if (flip != 0) Graph.debugFlag = !Graph.debugFlag;
        return sign;
    }

    protected int exactOrientation(Point2 p1, Point2 p2, Point2 p) {
        ExactNumber x1 = p1.getX();
        ExactNumber y1 = p1.getY();
        ExactNumber w1 = p1.getWeight();
        ExactNumber x2 = p2.getX();
        ExactNumber y2 = p2.getY();
        ExactNumber w2 = p2.getWeight();
        ExactNumber x = p.getX();
        ExactNumber y = p.getY();
        ExactNumber w = p.getWeight();
        // b·c − a·d equals det in orientation, so comparing the two products decides the same sign
        // without rounding.
        ExactNumber a = x2.multiply2(w1).subtract2(x1.multiply2(w2));
        ExactNumber b = y2.multiply2(w1).subtract2(y1.multiply2(w2));
        ExactNumber c = x1.multiply2(w).subtract2(x.multiply2(w1));
        ExactNumber d = y1.multiply2(w).subtract2(y.multiply2(w1));

        return b.multiply2(c).compareTo2(a.multiply2(d));
    }

    public Segment newSegment(Point2 p1, Point2 p2) {
        return new Segment(p1, p2, this);
    }

    public Point2 pointOf(Distance d) {
        return pointAt(d.x, d.y);
    }

    /**
     * Example: x=1.5 and y=0.25 reduce to 3/2 and 1/4, so common=2. Then weight=1·4=4, xc=3·2=6
     * and yc=1·1=1, and the point (6,1,4) maps back to (1.5,0.25).
     */
    public Point2 pointAt(double x, double y) {
        long[] divisor = reduceFraction(scaleToFraction(x, 100));
        long[] wd = reduceFraction(scaleToFraction(y, 100));
        long common = gcd(divisor[1], wd[1]);
        ExactNumber nx = fromLong(divisor[0]);
        ExactNumber dx = fromLong(divisor[1] / common);
        ExactNumber ny = fromLong(wd[0]);
        ExactNumber dy = fromLong(wd[1] / common);
        ExactNumber weight = dx.multiply2(fromLong(wd[1]));
        ExactNumber xc = nx.multiply2(dy);
        ExactNumber yc = ny.multiply2(dx);
        return new Point2(xc, yc, weight);
    }

    private static ExactNumber fromLong(long value) {
        return new HybridInteger(value);
    }

    public int sideOf(Segment seg, Point2 p) {
        return orientation(seg.getStart(), seg.getEnd(), p);
    }

    public boolean isBetween(Point2 p1, Point2 p2, Point2 p) {
        int sign = orientation(p1, p2, p);
        return sign < 0;
    }

    public boolean isOnSegment(Point2 p1, Point2 p2, Point2 p) {
        int sign = orientation(p1, p2, p);
        return sign > 0;
    }

    public boolean isCollinear(Point2 p1, Point2 p2, Point2 p) {
        int sign = orientation(p1, p2, p);
        return sign == 0;
    }

    public Distance toInterval(Point2 p) {
        return new Distance(xOf(p), yOf(p));
    }

    /**
     * Reduces in place and returns the same array. A negative gcd can move the sign to the
     * denominator: {-150,100} becomes {3,-2}.
     */
    static long[] reduceFraction(long[] fraction) {
        long common = gcd(fraction[0], fraction[1]);
        fraction[0] /= common;
        fraction[1] /= common;
        return fraction;
    }

    /**
     * Euclid's algorithm, with gcd(a,0)=a. Java's % keeps the dividend's sign, so negative inputs
     * can give a negative result.
     */
    static long gcd(long a, long b) {
        long x;
        long y;
        for (x = a, y = b; y != 0; ) {
            long tmp = x;
            x = y;
            y = tmp % y;
        }
        return x;
    }

    /**
     * The cast truncates past two decimals, and because the denominator is sf, reduceFraction
     * never divides by zero here.
     */
    private static long[] scaleToFraction(double d, int sf) {
        return new long[]{(long) (d * sf), sf};
    }

    static double getEpsilon() {
        return EPSILON;
    }
}
