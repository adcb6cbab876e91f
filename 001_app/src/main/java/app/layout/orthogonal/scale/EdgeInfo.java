/*
 * Pairs a node with a rank taken from the constructor's index argument.
 */
package app.layout.orthogonal.scale;

import app.graph.Node;

class EdgeInfo {
    int index;
    Node edge;
    int rank;
    int weight;

    EdgeInfo(Node edge2, int index2) {
        this.edge = edge2;
        this.rank = index2;
    }
}
