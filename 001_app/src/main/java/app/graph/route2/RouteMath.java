package app.graph.route2;

import java.util.Iterator;
import java.util.List;

import app.graph.Arc;

/**
 * The room the port strategies give a set of edges beside a partition: the right side is below the
 * partition ({@link RightPortStrategy}), the left side above it ({@link LeftPortStrategy}).
 */
final class RouteMath {
    private RouteMath() {
    }

    /**
     * The stretch the edges' lanes take: the room their routes take on that side and one spacing
     * step between neighbouring lanes. Nothing tells what the storage key and the partition add,
     * so they are not read.
     */
    static double span(List edges, Object storageKey, boolean right, PartitionContext context, EdgeBounds partition) {
        return usedSpan(edges, right, context) + Math.max(0, edges.size() - 1) * context.getSpacing();
    }

    /** The room the edges' routes take on that side, added up. */
    static double usedSpan(List edges, boolean right, PartitionContext context) {
        double sum = 0;
        for (Iterator i = edges.iterator(); i.hasNext(); ) {
            SegmentMath extent = context.getEdgeExtent((Arc) i.next());
            sum += right ? extent.getRightExtent() : extent.getLeftExtent();
        }
        return sum;
    }

    /** The largest room an edge's route takes on its left. */
    static double leftExtent(List edges, PartitionContext context) {
        return extent(edges, false, context);
    }

    /** The largest room an edge's route takes on its right. */
    static double rightExtent(List edges, PartitionContext context) {
        return extent(edges, true, context);
    }

    private static double extent(List edges, boolean right, PartitionContext context) {
        double max = 0;
        for (Iterator i = edges.iterator(); i.hasNext(); ) {
            SegmentMath extent = context.getEdgeExtent((Arc) i.next());
            max = Math.max(max, right ? extent.getRightExtent() : extent.getLeftExtent());
        }
        return max;
    }
}
