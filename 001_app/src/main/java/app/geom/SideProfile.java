package app.geom;

import java.util.ArrayList;

/**
 * A stretch from min to max of one axis, lying at a value of the other axis: the side of a box
 * seen along one direction. The value may change along the stretch: the side of a group of
 * boxes or of a turned box is a line of pieces, each running straight from a value at its start
 * to a value at its end (between pieces there may be gaps).
 */
public class SideProfile {
    /** The pieces in order along the axis: from, to, value at from, value at to. */
    private final ArrayList<double[]> pieces = new ArrayList<>();

    public SideProfile(double min, double max, double value) {
        this(min, max, value, value);
    }

    /**
     * A stretch whose value runs straight from valueAtMin to valueAtMax.
     */
    public SideProfile(double min, double max, double valueAtMin, double valueAtMax) {
        pieces.add(new double[] {min, max, valueAtMin, valueAtMax});
    }

    private SideProfile() {
    }

    /**
     * A stretch over the whole axis at the value; at the lowest value, -Double.MAX_VALUE, it has no
     * value anywhere yet, so merging with {@link #mergeMax} only raises it to the other's values.
     */
    public SideProfile(double value) {
        setSegment(-Double.MAX_VALUE, Double.MAX_VALUE, value);
    }

    /**
     * Makes the stretch one piece from from to to at the value (none at the lowest value, as in
     * {@link #SideProfile(double)}).
     */
    public void setSegment(double from, double to, double value) {
        pieces.clear();
        if (value != -Double.MAX_VALUE)
            pieces.add(new double[] {from, to, value, value});
    }

    /**
     * Makes the stretch one piece from from to to whose value runs straight from valueAtFrom,
     * rising by slope per unit.
     */
    public void setSlopedSegment(double from, double to, double valueAtFrom, double slope) {
        pieces.clear();
        pieces.add(new double[] {from, to, valueAtFrom, valueAtFrom + slope * (to - from)});
    }

    public double getMin() {
        return pieces.get(0)[0];
    }

    public double getMax() {
        return pieces.get(pieces.size() - 1)[1];
    }

    /**
     * The value at the start of the stretch.
     */
    public double getValue() {
        return pieces.get(0)[2];
    }

    /**
     * The smallest value along the stretch.
     */
    public double getMinCoordinate() {
        double min = Double.POSITIVE_INFINITY;
        for (double[] p : pieces)
            min = Math.min(min, Math.min(p[2], p[3]));
        return min;
    }

    /**
     * The largest value along the stretch.
     */
    public double getMaxCoordinate() {
        double max = Double.NEGATIVE_INFINITY;
        for (double[] p : pieces)
            max = Math.max(max, Math.max(p[2], p[3]));
        return max;
    }

    public double length() {
        return getMax() - getMin();
    }

    public boolean contains(double d) {
        return d >= getMin() && d <= getMax();
    }

    /**
     * Whether the two stretches share more than an end.
     */
    public boolean overlaps(SideProfile other) {
        return other.getMin() < getMax() && getMin() < other.getMax();
    }

    public SideProfile copy() {
        SideProfile copy = new SideProfile();
        for (double[] p : pieces)
            copy.pieces.add(p.clone());
        return copy;
    }

    /**
     * From from to to the value runs straight from valueAtFrom, rising by slope per unit (a
     * slope of Double.MAX_VALUE stands for an upright line, which covers no stretch).
     */
    public void addSegment(double from, double to, double valueAtFrom, double slope) {
        if (!(to > from) || slope == Double.MAX_VALUE)
            return;
        combine(new SideProfile(from, to, valueAtFrom, valueAtFrom + slope * (to - from)), REPLACE);
    }

    /**
     * Lowers the value to at most value from from to to, widening the stretch where needed.
     */
    public void extendMin(double from, double to, double value) {
        combine(new SideProfile(from, to, value), MIN);
    }

    /**
     * Raises the value to at least value from from to to, widening the stretch where needed.
     */
    public void extendMax(double from, double to, double value) {
        combine(new SideProfile(from, to, value), MAX);
    }

    /**
     * At each point the smaller value of the two; where only one has a value, that one.
     */
    public void mergeMin(SideProfile other) {
        combine(other, MIN);
    }

    public void mergeMax(SideProfile other) {
        combine(other, MAX);
    }

    /**
     * Moves the stretch along its axis.
     */
    public void shiftRange(double delta) {
        for (double[] p : pieces) {
            p[0] += delta;
            p[1] += delta;
        }
    }

    /**
     * Moves the values.
     */
    public void shiftCoordinate(double delta) {
        for (double[] p : pieces) {
            p[2] += delta;
            p[3] += delta;
        }
    }

    /**
     * The smallest distance from this stretch's values up to the other's, over the part of the
     * axis both cover (negative where the other lies below); Double.MAX_VALUE when they share no
     * more than an end, as in {@link #overlaps}.
     */
    public double gapTo(SideProfile other) {
        double gap = Double.MAX_VALUE;
        for (double[] a : pieces) {
            for (double[] b : other.pieces) {
                double from = Math.max(a[0], b[0]), to = Math.min(a[1], b[1]);
                if (from >= to)
                    continue;
                // Both pieces run straight, so the distance is smallest at one end of the shared part.
                gap = Math.min(gap, Math.min(valueAt(b, from) - valueAt(a, from), valueAt(b, to) - valueAt(a, to)));
            }
        }
        return gap;
    }

    private static double valueAt(double[] p, double x) {
        return p[1] > p[0] ? p[2] + (p[3] - p[2]) * (x - p[0]) / (p[1] - p[0]) : p[2];
    }

    private static final int MIN = 0, MAX = 1, REPLACE = 2;

    private void combine(SideProfile other, int op) {
        java.util.TreeSet<Double> cuts = new java.util.TreeSet<>();
        for (double[] p : pieces) {
            cuts.add(p[0]);
            cuts.add(p[1]);
        }
        for (double[] p : other.pieces) {
            cuts.add(p[0]);
            cuts.add(p[1]);
        }
        ArrayList<double[]> result = new ArrayList<>();
        Double x0 = null;
        for (Double x1 : cuts) {
            if (x0 != null && x1 > x0) {
                double[] a = valuesOn(x0, x1), b = other.valuesOn(x0, x1);
                if (a == null && b == null)
                    ;
                else if (a == null || b == null || op == REPLACE)
                    add(result, x0, x1, b != null ? b : a);
                else {
                    double d0 = a[0] - b[0], d1 = a[1] - b[1];
                    if (d0 * d1 < 0) {
                        double t = d0 / (d0 - d1), xc = x0 + t * (x1 - x0), vc = a[0] + t * (a[1] - a[0]);
                        boolean firstA = (d0 < 0) == (op == MIN);
                        add(result, x0, xc, new double[] {firstA ? a[0] : b[0], vc});
                        add(result, xc, x1, new double[] {vc, firstA ? b[1] : a[1]});
                    } else {
                        boolean takeA = (d0 + d1 < 0) == (op == MIN);
                        add(result, x0, x1, takeA ? a : b);
                    }
                }
            }
            x0 = x1;
        }
        if (!result.isEmpty()) {
            pieces.clear();
            pieces.addAll(result);
        }
    }

    /**
     * The values at from and to of the piece that covers the whole of from to to, or null.
     */
    private double[] valuesOn(double from, double to) {
        for (double[] p : pieces) {
            if (p[0] <= from && p[1] >= to) {
                double slope = p[1] > p[0] ? (p[3] - p[2]) / (p[1] - p[0]) : 0;
                return new double[] {p[2] + slope * (from - p[0]), p[2] + slope * (to - p[0])};
            }
        }
        return null;
    }

    /**
     * Appends a piece, joined to the last one where it goes on in the same straight line.
     */
    private static void add(ArrayList<double[]> result, double from, double to, double[] values) {
        if (!result.isEmpty()) {
            double[] last = result.get(result.size() - 1);
            double slopeLast = (last[3] - last[2]) / (last[1] - last[0]), slope = (values[1] - values[0]) / (to - from);
            if (last[1] == from && Math.abs(last[3] - values[0]) < 1e-9 && Math.abs(slopeLast - slope) < 1e-9) {
                last[1] = to;
                last[3] = values[1];
                return;
            }
        }
        result.add(new double[] {from, to, values[0], values[1]});
    }

    public String toString() {
        if (pieces.size() == 1 && pieces.get(0)[2] == pieces.get(0)[3])
            return "[" + getMin() + ", " + getMax() + "] at " + getValue();
        StringBuilder s = new StringBuilder();
        for (double[] p : pieces)
            s.append(s.length() == 0 ? "" : " ").append("[" + p[0] + ", " + p[1] + "] from " + p[2] + " to " + p[3]);
        return s.toString();
    }
}
