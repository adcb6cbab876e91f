package layout.ports.placement;

import app.graph.Arc;
import app.partition.Flags;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives edge segments lines across the axis they run along ({@link SameLayerEdgeRouter}: the lanes
 * of same-layer edges beside their layer, the vertical runs of a bundle between two nodes).
 * {@link #sweep()} takes the entries shortest run first (in the order they were added when fixed),
 * each on the line nearest its bound that keeps clear of the lines of the entries before it whose
 * runs overlap its own, on the grid when the grid is on.
 */
final class SweepLine {
    private final GridPlacer settings;
    private final Flags flags;
    private final List<SweepEntry> entries = new ArrayList<>();
    private final Map<Arc, SweepEntry> byEdge = new HashMap<>();
    private double minDistance;
    private boolean fixed;
    private double defaultPosition;

    SweepLine(final GridPlacer settings, final Flags flags) {
        this.settings = settings;
        this.flags = flags;
    }

    /**
     * The least room between two lines beside their own spaces.
     */
    void setMinDistance(final double minDistance) {
        this.minDistance = minDistance;
    }

    /**
     * Whether the entries take their lines in the order they were added.
     */
    void setFixed(final boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * The position of an entry that gets no line (no bound, or the sweep was asked to stop).
     */
    void setDefaultPosition(final double position) {
        this.defaultPosition = position;
    }

    /**
     * An edge's lane between its two ends at from and to, with the room its labels take above
     * (before) and below (after) the lane added to its spaces.
     */
    SweepEntry addEdge(final Arc edge, final double thickness, final double spaceBefore, final double spaceAfter,
            final double labelsBefore, final double labelsAfter, final double from, final boolean fromOpen,
            final double to, final boolean toOpen, final boolean diagonal, final double width) {
        return addSegment(edge, thickness, spaceBefore + labelsBefore, spaceAfter + labelsAfter, from, fromOpen, to,
                toOpen, diagonal, width);
    }

    /**
     * A segment of an edge between its ends at from and to; a diagonal one starts and ends a 45
     * degree bend (of an edge of the given width) inside them.
     */
    SweepEntry addSegment(final Arc edge, final double thickness, final double spaceBefore, final double spaceAfter,
            final double from, final boolean fromOpen, final double to, final boolean toOpen, final boolean diagonal,
            final double width) {
        final SweepEntry entry = new SweepEntry(edge);
        entry.innerFrom = Math.min(from, to);
        entry.innerTo = Math.max(from, to);
        final double bend = diagonal ? Math.min(width / Math.sqrt(2.0), (entry.innerTo - entry.innerFrom) * 0.5) : 0.0;
        entry.from = entry.innerFrom + bend;
        entry.to = entry.innerTo - bend;
        entry.spaceBefore = spaceBefore;
        entry.spaceAfter = spaceAfter;
        entry.margin = thickness * 0.5;
        entry.position = defaultPosition;
        entries.add(entry);
        byEdge.put(edge, entry);
        return entry;
    }

    SweepEntry getEntry(final Arc edge) {
        return byEdge.get(edge);
    }

    double getPosition(final Arc edge) {
        return byEdge.get(edge).position;
    }

    /**
     * Gives each entry its line.
     */
    void sweep() {
        final List<SweepEntry> order = new ArrayList<>(entries);
        if (!fixed) {
            order.sort((a, b) -> Double.compare(a.innerTo - a.innerFrom, b.innerTo - b.innerFrom));
        }
        final List<SweepEntry> placed = new ArrayList<>();
        for (final SweepEntry entry : order) {
            if (flags != null && flags.check()) {
                return;
            }
            final boolean up = entry.getDirection() == 2;
            if (up ? entry.lowerBound == Double.MAX_VALUE : entry.upperBound == -Double.MAX_VALUE) {
                continue;
            }
            double position = up ? entry.lowerBound : entry.upperBound;
            for (final SweepEntry other : placed) {
                if (other.getDirection() != entry.getDirection() || other.innerTo <= entry.innerFrom
                        || entry.innerTo <= other.innerFrom) {
                    continue;
                }
                final double room = other.margin + entry.margin + Math.max(minDistance,
                        up ? Math.max(other.spaceBefore, entry.spaceAfter) : Math.max(other.spaceAfter, entry.spaceBefore));
                position = up ? Math.min(position, other.position - room) : Math.max(position, other.position + room);
            }
            entry.position = settings == null ? position : up ? settings.snapDown(position) : settings.snapUp(position);
            placed.add(entry);
        }
    }
}
