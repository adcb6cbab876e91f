/*
 * Sweep-line event at a position with a [minBound, maxBound] range. An event built from bounds
 * alone is an opening event. A closing event is built from its opener, copies the opener's bounds
 * and keeps a reference to it. compareTo orders events by position through ArraySorter.compare,
 * and the static accessors read a given event's private fields.
 */
package app.layout.chart;

import app.config.ArraySorter;

class RangeSweepEvent implements Comparable {
    private final RangeSweepEvent opener;
    private final double position;
    private final double minBound;
    private final double maxBound;

    /**
     * A null opener throws NullPointerException; the bounds are copied at construction into final
     * fields.
     */
    RangeSweepEvent(double position, RangeSweepEvent opener) {
        this.opener = opener;
        this.position = position;
        this.minBound = opener.minBound;
        this.maxBound = opener.maxBound;
    }

    RangeSweepEvent(double position, double minBound, double maxBound) {
        this.opener = null;
        this.position = position;
        this.minBound = minBound;
        this.maxBound = maxBound;
    }

    private boolean isOpen() {
        return this.opener == null;
    }

    static double getPosition(RangeSweepEvent event) {
        return event.position;
    }

    static double getMinBound(RangeSweepEvent event) {
        return event.minBound;
    }

    static double getMaxBound(RangeSweepEvent event) {
        return event.maxBound;
    }

    static boolean isOpenOf(RangeSweepEvent event) {
        return event.isOpen();
    }

    static RangeSweepEvent getOpener(RangeSweepEvent event) {
        return event.opener;
    }

    public int compareTo(Object o) {
        RangeSweepEvent x = (RangeSweepEvent) o;
        int c = ArraySorter.compare(this.position, x.position);
        if (c != 0) {
            return c;
        }
        // At equal positions closing events come before opening ones
        if (isOpen() != x.isOpen()) {
            return isOpen() ? 1 : -1;
        }
        // Two events of the same kind at the same position compare equal, so if the sort used is
        // stable they keep their input order.
        return 0;
    }

    public String toString() {
        return new StringBuffer().append("SweepEvent{open=").append(isOpen()).append(", c=").append(this.position).append(", min=").append(this.minBound).append(", max=").append(this.maxBound).append('}').toString();
    }
}
