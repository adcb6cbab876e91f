/*
 * Declares one method that maps a node to an iterator over nodes.
 */
package app.partition;

import app.graph.Node;
import app.graph.NodeIterator;

interface NeighbourSource {
    NodeIterator neighborsOf(Node node);
}
