package layout.ports.placement;

import app.graph.Attributes;

/**
 * The cell of each node, which {@link CellIdMapper} reads before its default.
 */
class CellAssignment {
    private Attributes cellProvider;

    static Attributes cellProvider(CellAssignment assignment) {
        return assignment.cellProvider;
    }
}
