package mirira;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.route.AbstractLabeling;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;

/**
 * The switches and port tests the edge routing of the partial layout reads.
 */
class EdgeRouter {
    /**
     * A trace switch the routing reads; off.
     */
    static final boolean trace = false;

    /**
     * Graph attribute marking the edges routed as a bundle (true); with it the routing gives a
     * bundled edge between nodes far enough apart ports on opposite sides.
     */
    static final Object BUNDLED_EDGES_KEY = "mirira.EdgeRouter.BUNDLED_EDGES_KEY";

    /**
     * Whether the port map fixes the edge's port where it stands (a strong constraint).
     */
    static boolean isPinned(Arc edge, Attributes ports) {
        Object p = ports == null ? null : ports.get(edge);
        return p instanceof PortConstraint && ((PortConstraint) p).isStrong();
    }

    /**
     * Whether the map gives the edge an active port constraint.
     */
    static boolean hasConstraint(Arc edge, Attributes constraints) {
        Object p = constraints == null ? null : constraints.get(edge);
        return p instanceof PortConstraint && ((PortConstraint) p).isActive();
    }

    /**
     * Routes every edge of the graph around the nodes, as the partial layout routes its edges.
     */
    void route(LayoutGraph graph) {
        new AbstractLabeling().doLayout(graph);
    }
}
