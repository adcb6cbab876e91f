/*
 * Adds every node it is given to the Bundle passed at construction, so a caller gathers nodes by
 * visiting them.
 */
package app.graph.group;

import app.graph.Bundle;
import app.graph.Node;

class NodeCollector implements NodeCallback {
    private final Bundle nodesToBeRemoved;
    private final GraphContext graph;

    NodeCollector(GraphContext graph, Bundle nodeBucket) {
        this.graph = graph;
        nodesToBeRemoved = nodeBucket;
    }

    public void visitNode(Node node) {
        nodesToBeRemoved.add(node);
    }
}
