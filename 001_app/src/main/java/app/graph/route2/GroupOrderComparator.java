package app.graph.route2;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.CapacityMap;

/**
 * Comparator imposing order to edges within edge group.
 */
class GroupOrderComparator implements Comparator {
    /** layout context */
    private final PartitionContext context;
    
    /** edge index */
    private final CapacityMap edgeIndex;
    
    /**
     * Creates a new instance of GroupOrderComparator
     * @param context layout context
     * @param edgeIndex edge index
     */
    GroupOrderComparator(PartitionContext context, CapacityMap edgeIndex) {
        this.context = context;
        this.edgeIndex = edgeIndex;
    }
    
    public int compare(Object a, Object b) {
        final Arc arcA = (Arc) a;
        Arc arcB = (Arc) b;
        
        EdgeBounds pathA = context.getPath(arcA.getTarget());
        EdgeBounds pathB = context.getPath(arcB.getTarget());
        
        // Paths are compared by the arc of their first segment, so every path needs at least one
        // segment.
        Arc sampleA = pathA.getSegments().get(0).getEdge();
        Arc sampleB = pathB.getSegments().get(0).getEdge();

        return ArraySorter.compareInts(edgeIndex.getInt(sampleA), edgeIndex.getInt(sampleB));
    }
}
