package layout.balanced;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;

/**
 * Compares edges by the values stored for their target nodes in the array of
 * the owning context.
 */
class EdgeRankComparator implements Comparator {
    /**
     * The context holding the values per node.
     */
    private final EdgeSortContext parent;

    EdgeRankComparator(EdgeSortContext parent) {
        this.parent = parent;
    }

    /**
     * Edges are ranked by the value at their target node's index. The int cast drops any fraction,
     * so close values can tie.
     */
    public int compare(Object arc1, Object arc2) {
        return ArraySorter.compare((int) EdgeSortContext.getRanks(parent)[((Arc) arc1).getTarget().getIndex()],
            (int) EdgeSortContext.getRanks(parent)[((Arc) arc2).getTarget().getIndex()]);
    }

}
