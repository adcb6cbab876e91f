package app.layout.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * One side of a subtree's outline: for stretches of one axis (the position), the outermost value
 * the subtree reaches on the other axis. The top line of a shape holds, for each stretch of x, the
 * smallest y; the right line, for each stretch of y, the largest x; and so on. Stretches don't
 * overlap; positions no stretch covers have no value.
 */
public class BorderLine {
    /** the stretches from left to right: {from, to, value} */
    private final List segments = new ArrayList();

    public BorderLine() {
    }

    /**
     * One stretch from min to max at the value.
     */
    public BorderLine(double min, double max, double value) {
        if (min < max)
            segments.add(new double[] {min, max, value});
    }

    /**
     * The whole axis at the value.
     */
    public BorderLine(double value) {
        this(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, value);
    }

    public BorderLine copy() {
        BorderLine c = new BorderLine();
        for (int i = 0; i < segments.size(); i++)
            c.segments.add(((double[]) segments.get(i)).clone());
        return c;
    }

    public boolean isEmpty() {
        return segments.isEmpty();
    }

    public int getSegmentCount() {
        return segments.size();
    }

    /**
     * The i-th stretch as {from, to, value}.
     */
    public double[] getSegment(int i) {
        return ((double[]) segments.get(i)).clone();
    }

    /**
     * The smallest position covered.
     */
    public double getMin() {
        return segments.isEmpty() ? Double.POSITIVE_INFINITY : ((double[]) segments.get(0))[0];
    }

    /**
     * The largest position covered.
     */
    public double getMax() {
        return segments.isEmpty() ? Double.NEGATIVE_INFINITY : ((double[]) segments.get(segments.size() - 1))[1];
    }

    public double getMinValue() {
        double v = Double.POSITIVE_INFINITY;
        for (int i = 0; i < segments.size(); i++)
            v = Math.min(v, ((double[]) segments.get(i))[2]);
        return v;
    }

    public double getMaxValue() {
        double v = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < segments.size(); i++)
            v = Math.max(v, ((double[]) segments.get(i))[2]);
        return v;
    }

    /**
     * The value at the position, NaN where no stretch covers it.
     */
    public double valueAt(double pos) {
        for (int i = 0; i < segments.size(); i++) {
            double[] s = (double[]) segments.get(i);
            if (pos >= s[0] && pos < s[1])
                return s[2];
        }
        return Double.NaN;
    }

    /**
     * Moves the stretches along the axis and their values across it.
     */
    public void move(double dPos, double dValue) {
        for (int i = 0; i < segments.size(); i++) {
            double[] s = (double[]) segments.get(i);
            s[0] += dPos;
            s[1] += dPos;
            s[2] += dValue;
        }
    }

    /**
     * Adds a stretch: where the line has a value already, the larger (max) or smaller value wins.
     */
    public void add(double min, double max, double value, boolean keepMax) {
        mergeWith(new BorderLine(min, max, value), keepMax);
    }

    /**
     * The other line joins this one: where both have a value the larger (max) or the smaller one
     * stays.
     */
    public void mergeWith(BorderLine other, boolean max) {
        if (other.segments.isEmpty())
            return;
        TreeSet cuts = new TreeSet();
        for (int i = 0; i < segments.size(); i++) {
            double[] s = (double[]) segments.get(i);
            cuts.add(Double.valueOf(s[0]));
            cuts.add(Double.valueOf(s[1]));
        }
        for (int i = 0; i < other.segments.size(); i++) {
            double[] s = (double[]) other.segments.get(i);
            cuts.add(Double.valueOf(s[0]));
            cuts.add(Double.valueOf(s[1]));
        }
        List result = new ArrayList();
        Double[] c = (Double[]) cuts.toArray(new Double[cuts.size()]);
        for (int i = 0; i + 1 < c.length; i++) {
            double a = c[i].doubleValue(), b = c[i + 1].doubleValue();
            double probe = probe(a, b);
            double v1 = valueAt(probe), v2 = other.valueAt(probe);
            double v;
            if (Double.isNaN(v1))
                v = v2;
            else if (Double.isNaN(v2))
                v = v1;
            else
                v = max ? Math.max(v1, v2) : Math.min(v1, v2);
            if (Double.isNaN(v))
                continue;
            double[] last = result.isEmpty() ? null : (double[]) result.get(result.size() - 1);
            if (last != null && last[1] == a && last[2] == v)
                last[1] = b;
            else
                result.add(new double[] {a, b, v});
        }
        segments.clear();
        segments.addAll(result);
    }

    /**
     * A position strictly inside the stretch from a to b (one of them may be infinite).
     */
    private static double probe(double a, double b) {
        if (Double.isInfinite(a) && Double.isInfinite(b))
            return 0;
        if (Double.isInfinite(a))
            return b - 1;
        if (Double.isInfinite(b))
            return a + 1;
        return (a + b) / 2;
    }

    /**
     * The smallest difference other(pos) - this(pos) over the positions both cover: how far the
     * other line lies beyond this one; positive infinity where they share no position.
     */
    public double distanceTo(BorderLine other) {
        double d = Double.POSITIVE_INFINITY;
        for (int i = 0; i < segments.size(); i++) {
            double[] s = (double[]) segments.get(i);
            for (int j = 0; j < other.segments.size(); j++) {
                double[] t = (double[]) other.segments.get(j);
                if (Math.max(s[0], t[0]) < Math.min(s[1], t[1]))
                    d = Math.min(d, t[2] - s[2]);
            }
        }
        return d;
    }

    /**
     * Widens every stretch by before and after along the axis; where widened stretches meet, the
     * larger (max) or smaller value stays.
     */
    public void grow(double before, double after, boolean max) {
        List old = new ArrayList(segments);
        segments.clear();
        for (int i = 0; i < old.size(); i++) {
            double[] s = (double[]) old.get(i);
            add(s[0] - before, s[1] + after, s[2], max);
        }
    }

    public String toString() {
        StringBuffer b = new StringBuffer("[");
        for (int i = 0; i < segments.size(); i++) {
            double[] s = (double[]) segments.get(i);
            b.append(i == 0 ? "" : ", ").append(s[0]).append("..").append(s[1]).append(": ").append(s[2]);
        }
        return b.append(']').toString();
    }
}
