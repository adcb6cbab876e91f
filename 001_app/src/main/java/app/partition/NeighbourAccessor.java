/*
 * Supplies a node's neighbours by opening a new edge cursor on that node for each call.
 */
package app.partition;

import app.graph.Node;
import app.graph.NodeIterator;

class NeighbourAccessor implements NeighbourSource {
    public NodeIterator neighborsOf(Node node) {
        return node.newNodeEdgeCursor();
    }
}
