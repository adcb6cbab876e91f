package app.graph.route2;

import java.util.Comparator;
import java.util.Map;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.Node;

/**
 * Comparator imposing order among merged edges.
 */
class EdgeOrderComparator implements Comparator {    
    /** edge group comparators */
    private final Map comparators;
    
    /** helper factory */
    private final PartitionLayouter factory;
    
    /**
     * Creates a new instance of EdgeOrderComparator
     * @param factory helper factory
     * @param comparators partition edge comparators
     */
    public EdgeOrderComparator(PartitionLayouter factory, Map comparators) {
        this.factory = factory;
        this.comparators = comparators;
    }

    public int compare(Object a, Object b) {
        // Ordering uses representative arcs, so merged edges sort together, first by source index
        // and then by that source's comparator.
        Arc arcA = factory.getEdgeSourcePoint((Arc) a);
        Arc arcB = factory.getEdgeSourcePoint((Arc) b);
        Node srcA = arcA.getSource();
        Node srcB = arcB.getSource();
        
        if (srcA != srcB) {
            return ArraySorter.compareInts(srcA.getIndex(), srcB.getIndex());
        }
        
        // A comparator is required for every source here, since a missing one would give a null.
        return ((Comparator) comparators.get(srcA)).compare(arcA, arcB);
    }
}
