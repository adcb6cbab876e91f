package app.layout.tree;

import app.graph.Arc;
import app.graph.Node;

/**
 * Counts of a node's neighbours for the route strategies.
 */
class ChainRouter {

    private ChainRouter() {
    }

    /**
     * The node's children that are leaves: the centered strategy reads only their node sizes, no
     * subtree profiles.
     */
    static int countDummyNeighbours(Node node) {
        int count = 0;
        for (Arc a = node.getFirstOut(); a != null; a = a.nextOut())
            if (a.getTarget().getOutDegree() == 0)
                count++;
        return count;
    }
}
