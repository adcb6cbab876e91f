package app.graph.route;

import app.geom.Rect;

/**
 * One-dimensional interval. Contains all <code>double</code> values between the
 * bounds, inclusive.
 */
public class Interval {
    private final double min;
    private final double max;

    /**
     * Constructs an interval between the two values, in any order.
     */
    public Interval(final double max, final double min) {
        this.min = Math.min(max, min);
        this.max = Math.max(max, min);
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /**
     * Returns the center.
     */
    public double getCenter() {
        return 0.5 * (min + max);
    }

    /**
     * Returns the size.
     */
    public double getLength() {
        return max - min;
    }

    /**
     * Determines whether the point is inside or on the bounds.
     */
    public boolean contains(final double max) {
        return max >= min && max <= this.max;
    }

    /**
     * Determines whether the intervals intersect; touching counts.
     */
    public boolean intersects(final Interval point) {
        return overlapsWithin(point, 0);
    }

    /**
     * Determines whether the intervals overlap within a margin.
     */
    public boolean overlapsWithin(final Interval p, final double max) {
        // A positive margin demands that much overlap; a negative one also accepts gaps of that
        // size.
        return min + max <= p.max && this.max - max >= p.min;
    }

    /**
     * Returns the distance to the given point.
     */
    public double distanceTo(final double max) {
        if (max < min) {
            return min - max;
        } else if (max > this.max) {
            return max - this.max;
        } else {
            return 0;
        }
    }

    /**
     * Returns the distance to the given interval.
     */
    public double distanceToInterval(final Interval other) {
        if (max < other.min) {
            return other.min - max;
        } else if (min > other.max) {
            return min - other.max;
        } else {
            return 0;
        }
    }

    /**
     * Tests whether this interval is enclosed by the given one,
     * touching is allowed.
     * Uses a tolerance of 1e-6.
     */
    public boolean containsInterval(final Interval other) {
        final double e = 0.000001;
        return containsWithin(other, e);
    }

    /**
     * Tests whether this interval is contained in the given one within a
     * margin.
     */
    public boolean containsWithin(final Interval other,
                                  final double max) {
        // Note the direction: this tests that this interval lies inside other, widened by the
        // margin.
        return other.min - max <= min && other.max + max >= this.max;
    }

    /**
     * Clamps the given value to this interval.
     */
    public double clamp(final double max) {
        if (max < min) return min;
        if (max > this.max) return this.max;
        return max;
    }

    /**
     * Tests whether the interval is below the given one.
     */
    public boolean isBelow(final Interval point) {
        return max < point.min;
    }

    /**
     * Tests whether the interval is above the given one.
     */
    public boolean isAbove(final Interval point) {
        return min > point.max;
    }

    public String toString() {
        return "[" + min + ", " + max + "]";
    }

    public boolean approxEquals(final Interval other) {
        return approxEqualsWithin(other, 1e-6);
    }

    public boolean approxEqualsWithin(final Interval other,
                                      final double max) {
        return Math.abs(min - other.min) < max
                && Math.abs(this.max - other.max) < max;
    }

    public static Interval intersection(final Interval p,
                                        final Interval q) {
        // Touching intervals give a zero-length interval, not null.
        return p.intersects(q)
                ? new Interval(Math.max(p.min, q.min), Math.min(p.max, q.max))
                : null;
    }

    public static Interval union(final Interval p, final Interval q) {
        return new Interval(Math.min(p.min, q.min), Math.max(p.max, q.max));
    }

    public static Interval unionWithPoint(final Interval p, final double max) {
        return new Interval(Math.min(p.min, max), Math.max(p.max, max));
    }

    public static Interval commonRange(final Interval p, final Interval q) {
        // The local names are swapped: min holds the smaller max and max the larger min, so null
        // means a gap; the constructor sorts them again.
        double min = Math.min(p.max, q.max);
        double max = Math.max(p.min, q.min);
        if (min < max) {
            return null;
        }
        return new Interval(min, max);
    }

    public static Rect toBox(final Interval first, final Interval second) {
        return new Rect(first.getMin(), second.getMin(),
                first.getLength(), second.getLength());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Interval interval = (Interval) obj;

        // Compares bit patterns after the order test, so NaN equals NaN while 0.0 and -0.0 differ.
        if (compareDoubles(interval.max, max) != 0) {
            return false;
        }
        if (compareDoubles(interval.min, min) != 0) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;
        long temp;
        // Only +0.0 is mapped to 0; because -0.0 == +0.0 as doubles, -0.0 hashes the same way.
        temp = min != +0.0d ? Double.doubleToLongBits(min) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = max != +0.0d ? Double.doubleToLongBits(max) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    private static int compareDoubles(double a, double b) {
        return a > b ? +1 : a < b ? -1
                : Double.doubleToLongBits(a) == Double.doubleToLongBits(b) ? 0
                : Double.doubleToLongBits(a) > Double.doubleToLongBits(b)
                        ? +1 : -1;
    }
}
