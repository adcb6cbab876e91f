package app.layout.chart;

import app.graph.Arc;
import app.layout2.LayoutGraph;
import java.util.Comparator;

/**
 * The order a channel router takes its edges in: the edges it routes (see
 * {@link RoutingFlags#routes}) first, then the shorter ones (by the distance between their
 * nodes' centres) first.
 */
class EdgeComparator implements Comparator {
    private final LayoutGraph graph;
    private final RoutingFlags flags;

    EdgeComparator(LayoutGraph graph, RoutingFlags flags) {
        this.graph = graph;
        this.flags = flags;
    }

    public int compare(Object o1, Object o2) {
        Arc a = (Arc) o1, b = (Arc) o2;
        boolean routedA = flags.routes(a), routedB = flags.routes(b);
        if (routedA != routedB)
            return routedA ? -1 : 1;
        return Double.compare(length(a), length(b));
    }

    private double length(Arc arc) {
        return graph.getCenter(arc.getSource()).distanceTo(graph.getCenter(arc.getTarget()));
    }
}
