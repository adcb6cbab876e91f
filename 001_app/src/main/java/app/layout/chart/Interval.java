package app.layout.chart;

import app.graph.Arc;

/**
 * An arc's entry on an {@link IntervalTrack}: its position along the track and the range it
 * covers there, from low to high.
 */
class Interval {
    final Arc owner;
    double position;
    final double low;
    final double high;

    Interval(Arc owner, double position, double low, double high) {
        this.owner = owner;
        this.position = position;
        this.low = low;
        this.high = high;
    }

    static void setPosition(Interval entry, double position) {
        entry.position = position;
    }
}
