/*
 * Holds two nodes; fromEdges and toEdges stay null until a caller assigns them.
 */
package mirira;

import app.graph.EdgeList;
import app.graph.Node;

class EdgePair {
    Node from;
    Node to;
    EdgeList fromEdges;
    EdgeList toEdges;

    EdgePair(Node from, Node to) {
        this.from = from;
        this.to = to;
    }
}
