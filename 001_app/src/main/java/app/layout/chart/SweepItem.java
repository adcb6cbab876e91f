package app.layout.chart;

import app.geom.SweepInput;
import app.graph.Arc;

/**
 * A segment of an arc as a sweep item: the segment and the arc it belongs to
 * ({@link PriorityComparator}). Written from that caller.
 */
class SweepItem {
    private final SweepInput input;
    private final Arc owner;

    SweepItem(SweepInput input, Arc owner) {
        this.input = input;
        this.owner = owner;
    }

    SweepInput getInput() {
        return input;
    }

    static Arc getOwner(SweepItem item) {
        return item.owner;
    }
}
