/*
 * Holds a fixed interval with a payload, half-width and center, plus a value, extra, weight and
 * active flag that can change. The factories put the bounds in order and derive the kind from
 * which ends are closed, and the constructor then sets active only for the half-open kinds. The
 * static accessors read the fields of a given span directly.
 */
package app.layout.chart;

/**
 * Interval [min, max] with a payload, a width and a center; its kind
 * tells which of its ends are closed.
 */
class PayloadSpan {
    static final byte KIND_CLOSED      = 0;
    static final byte KIND_OPEN_START  = 1;
    static final byte KIND_OPEN_END    = 2;
    static final byte KIND_OPEN        = 3;

    private final Object payload;
    private final double min;
    private final double max;
    private final byte kind;

    private boolean active;
    private double  value;

    private double extra;
    private double weight;

    /**
     * Half of the width passed in; the full width is not kept.
     */
    final double halfWidth;
    private final double center;

    /**
     * value starts as NaN until setValue is called. CLOSED and OPEN spans start inactive, while
     * OPEN_START and OPEN_END spans start active. The default branch is reached only for a kind
     * outside 0 to 3, which create never passes.
     */
    private PayloadSpan(Object payload, double width, double center, double minValue,
                  double maxValue, byte kind, double extra, double weight) {
        int flag = RoutingFlags.FLAG;
        setExtra(extra);
        setWeight(weight);
        this.halfWidth = width * 0.5;
        this.center = center;
        this.payload = payload;
        this.setValue(Double.NaN);
        this.kind = kind;

        min = minValue;
        max = maxValue;
        switch (kind) {
            case KIND_CLOSED: // FALLTHROUGH
            case KIND_OPEN:
                setActive(false);
                if (flag != 0) {
                    break;
                }
                return;
            case KIND_OPEN_START: // FALLTHROUGH
            case KIND_OPEN_END:
                break;
            default:
                setActive(true);
                return;
        }
        setActive(true);
    }

    public byte getKind() {
        return kind;
    }

    /**
     * extra defaults to -Double.MAX_VALUE and weight to Double.MAX_VALUE.
     */
    static PayloadSpan create(Object payload, double width,
                                 double center, double min, boolean isClosedMin,
                                 double max, boolean isClosedMax) {
        return create(payload, width, center, min, isClosedMin, max, isClosedMax, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /**
     * When min > max the bounds are swapped, and each closed flag goes with its value. Example:
     * min 5 closed and max 2 open give [2, 5] with KIND_OPEN_START, open at 2 and closed at 5.
     * KIND_OPEN_END means a closed min and an open max.
     */
    static PayloadSpan create(Object payload, double width,
                                 double center, double min, boolean minIsClosed,
                                 double max, boolean maxIsClosed, double extra, double weight) {
        if (min > max) {
            return new PayloadSpan(payload, width, center, max, min, (maxIsClosed
                    ? (minIsClosed ? KIND_CLOSED : KIND_OPEN_END)
                    : (minIsClosed ? KIND_OPEN_START : KIND_OPEN)), extra, weight);
        }

        return new PayloadSpan(payload, width, center, min, max, (minIsClosed
                ? (maxIsClosed ? KIND_CLOSED : KIND_OPEN_END)
                : (maxIsClosed ? KIND_OPEN_START : KIND_OPEN)), extra, weight);
    }

    public boolean isActive() {
        return active;
    }

    public Object getPayload() {
        return payload;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getExtra() {
        return extra;
    }

    public void setExtra(double extra) {
        this.extra = extra;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setActive(boolean condition) {
        active = condition;
    }

    static byte kindOf(PayloadSpan span) {
        return span.kind;
    }

    static double maxOf(PayloadSpan span) {
        return span.max;
    }

    static double minOf(PayloadSpan span) {
        return span.min;
    }

    static double valueOf(PayloadSpan span) {
        return span.value;
    }

    static double centerOf(PayloadSpan span) {
        return span.center;
    }
}
