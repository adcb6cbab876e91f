package layout.ports.placement;

import app.config.AbstractFilter;
import app.graph.IntMap;
import app.layout.graph.NodeEdgeMatching;

/**
 * Utility class that maps nodes to their corresponding
 * <code>NodeEdgeMatching</code> if existent or to the default one if not.
 * Group nodes are mapped to <code>null</code> unless their cell is sorted.
 */
class CellIdMapper extends AbstractFilter {

    private final NodeEdgeMatching defaultCellId;
    private final IntMap node2IsGroupMap;
    private final CellAssignment owner;

    CellIdMapper(CellAssignment owner, IntMap isGroupMap,
            NodeEdgeMatching defaultCellId) {
        this.owner = owner;
        this.node2IsGroupMap = isGroupMap;
        this.defaultCellId = defaultCellId;
    }

    /**
     * A node with its own cell gets that cell; otherwise it gets the default cell.
     */
    public Object get(final Object item) {
        if ((CellAssignment.cellProvider(owner) != null)
                && (CellAssignment.cellProvider(owner).get(item) != null)) {
            final NodeEdgeMatching cell = (NodeEdgeMatching) CellAssignment.cellProvider(owner).get(
                    item);
            // groups map to null unless the cell is sorted
            return (node2IsGroupMap.getBool(item) && !cell.isSorted()) ? null : cell;
        } else {
            // Without an own cell a group node always maps to null, even if a default exists.
            return node2IsGroupMap.getBool(item) ? null : defaultCellId;
        }
    }
}
