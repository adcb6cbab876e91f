package layout.ports.placement;

import app.graph.Arc;

/**
 * A segment of an edge that {@link SweepLine} gives a line across its run: the segment runs from
 * {@link #from} to {@link #to} along the sweep's axis between its ends at {@link #innerFrom} and
 * {@link #innerTo} (inside them by the run of its 45 degree bends, if it has any), and stands at
 * {@link #position} across it. Lines stack from {@link #upperBound} towards larger values
 * (direction 0) or, when only {@link #lowerBound} is set, from it towards smaller ones (direction
 * 2); each keeps {@link #spaceBefore} on its smaller side, {@link #spaceAfter} on its larger side
 * and {@link #margin} (half its thickness) on both.
 */
final class SweepEntry {
    final Arc edge;
    double from;
    double to;
    double innerFrom;
    double innerTo;
    double spaceBefore;
    double spaceAfter;
    double margin;
    double lowerBound = Double.MAX_VALUE;
    double upperBound = -Double.MAX_VALUE;
    double position;

    SweepEntry(final Arc edge) {
        this.edge = edge;
    }

    /**
     * 2 when the line stacks from its lower bound towards smaller values, else 0.
     */
    int getDirection() {
        return lowerBound < Double.MAX_VALUE && upperBound == -Double.MAX_VALUE ? 2 : 0;
    }
}
