package layout.ports.placement;

import app.config.ArraySorter;
import app.geom.Distance;
import app.graph.Arc;
import app.layout2.LayoutGraph;
import java.util.Comparator;

/**
 * Comparator that orders edges by the x coordinate of their target anchor,
 * higher values first.
 */
class GraphEdgeComparator implements Comparator {

    private final NodeData outer;
    private final LayoutGraph graph;

    /**
     * @param outer the owning NodeData instance
     * @param graph the graph containing edge geometry information
     */
    GraphEdgeComparator(NodeData outer, LayoutGraph graph) {
        this.outer = outer;
        this.graph = graph;
    }

    /**
     * Compares two edges by the x coordinate of their target anchor in descending order.
     *
     * @param arg0 first edge to compare
     * @param arg1 second edge to compare
     * @return negative if the first edge should appear before the second, zero if equal, positive otherwise
     */
    public int compare(Object arg0, Object arg1) {
        Arc e1 = (Arc) arg0;
        Arc e2 = (Arc) arg1;
        
        // Anchors are recomputed on every comparison. Edge geometry must not change during a sort,
        // or the order is inconsistent.
        Distance p1 = graph.computeTargetAnchor(e1);
        Distance p2 = graph.computeTargetAnchor(e2);
        
        // Reverse order: higher x values appear first
        return -ArraySorter.compare(p1.getX(), p2.getX());
    }
}
