package app.graph.route;

import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeList;

/**
 * A chain of edges at one node (its host) whose labels are placed as one (ChainSequence); the
 * search's route data tells which of its edges are fixed.
 */
class Chain {
    private final Node host;
    private final NodeList arcs;
    private final ChainData data;

    Chain(Node host, NodeList arcs, boolean start, boolean grouped, Object groupKey, ChainData data) {
        this.host = host;
        this.arcs = arcs;
        this.data = data;
    }

    /** The node all edges of the chain meet at. */
    Node getHost() {
        return host;
    }

    /** The chain's edges. */
    NodeList getArcs() {
        return arcs;
    }

    /** How many edges the chain holds. */
    int getLength() {
        return arcs.size();
    }

    /** Whether every edge of the chain is fixed, so the chain keeps its place. */
    boolean isFixed() {
        for (ArcIterator it = arcs.newCursor(); it.hasCurrent(); it.next()) {
            if (!data.isFixed(it.arc())) {
                return false;
            }
        }
        return true;
    }
}
