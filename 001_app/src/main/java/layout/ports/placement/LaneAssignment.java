package layout.ports.placement;

import app.graph.Arc;
import app.graph.Attributes;
import app.layout.graph.CellGrid;
import app.layout2.LayoutGraph;

/**
 * The lanes of a graph laid out in a partition grid ({@link CellGrid} on the graph, each node's
 * cells under {@link CellGrid#LAYOUT_KEY}): the arcs whose two ends lie in the grid's cells.
 * {@link EdgeRouter} puts the bend nodes of such an arc into the lane of its end of kind 17 first.
 */
final class LaneAssignment {
    private final Attributes cells;

    private LaneAssignment(final Attributes cells) {
        this.cells = cells;
    }

    /**
     * The lane assignment of the graph, or null when it has no partition grid or no node cells.
     */
    static LaneAssignment forGraph(final LayoutGraph graph) {
        if (CellGrid.of(graph) == null) {
            return null;
        }
        final Attributes cells = graph.getAttributes(CellGrid.LAYOUT_KEY);
        return cells == null ? null : new LaneAssignment(cells);
    }

    boolean contains(final Arc arc) {
        return arc != null && this.cells.get(arc.getSource()) != null && this.cells.get(arc.getTarget()) != null;
    }
}
