package layout.ports.placement;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.IntMap;
import app.layout2.LayoutGraph;

/**
 * What {@link EdgeRouter#routeBendedEdges} hands the arcs of the input graph when it folds a chain
 * of bend nodes back into its arc: the input graph (whose arcs take the extra bends) and, per bend
 * node, the room (offset) kept for it in its layer. Where that room is above 30, the input arc gets
 * two bends half the rest above and below the bend node's point.
 */
final class MiriRaContext {
    private final LayoutGraph graph;
    private final IntMap offsets;

    MiriRaContext(final LayoutGraph graph, final IntMap offsets) {
        this.graph = graph;
        this.offsets = offsets;
    }

    /**
     * Whether there is an input graph to hand bends to.
     */
    boolean isEnabled() {
        return this.graph != null;
    }

    /**
     * Whether the arc is one of the input graph's.
     */
    boolean accepts(final Arc arc) {
        return arc != null && this.graph.containsArc(arc);
    }

    IntMap getOffsets() {
        return this.offsets;
    }

    /**
     * Appends a bend to the arc's route in the input graph.
     */
    void addBend(final Arc arc, final Distance point) {
        this.graph.getEdgePoints(arc).addPoint(point.x, point.y);
    }
}
