package mirira;

import app.layout2.LayoutGraph;

/**
 * What the partial layout hands its edge routing: the graph, the attribute that marks the edges
 * to route, whether edges are bundled (the graph carries {@link EdgeRouter#BUNDLED_EDGES_KEY}),
 * and how the fixed part of the drawing is routed (status, set by {@link PartialLayout}: 0
 * orthogonal, 4 axis-parallel or at 45 degrees, 1 otherwise).
 */
class RoutingGraph {
    private final LayoutGraph graph;
    private final Object selection;
    private byte status;

    RoutingGraph(LayoutGraph graph, Object selection) {
        this.graph = graph;
        this.selection = selection;
    }

    LayoutGraph getLayoutGraph() {
        return graph;
    }

    Object getSelection() {
        return selection;
    }

    boolean isBundled() {
        return graph.getAttribute(EdgeRouter.BUNDLED_EDGES_KEY) != null;
    }

    byte getStatus() {
        return status;
    }

    void setStatus(byte status) {
        this.status = status;
    }
}
