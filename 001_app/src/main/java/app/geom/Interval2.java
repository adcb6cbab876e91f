package app.geom;

/**
 * A stretch from min to max of one axis, lying at a value of the other axis: the side of a box
 * seen along one direction.
 */
public class Interval2 {
    private final double min;
    private final double max;
    private final double value;

    public Interval2(double min, double max, double value) {
        this.min = min;
        this.max = max;
        this.value = value;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getValue() {
        return value;
    }

    public double length() {
        return max - min;
    }

    public boolean contains(double d) {
        return d >= min && d <= max;
    }

    /**
     * Whether the two stretches share more than an end.
     */
    public boolean overlaps(Interval2 other) {
        return other.min < max && min < other.max;
    }

    public String toString() {
        return "[" + min + ", " + max + "] at " + value;
    }
}
