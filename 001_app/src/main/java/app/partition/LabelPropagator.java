/*
 * Two-colours nodes during a graph traversal, storing the colours in labels. A node that starts a
 * visit becomes red if it is uncoloured. A node first reached over an edge takes the colour
 * opposite to the other end, and an edge whose ends share a colour clears consistent.
 */
package app.partition;

import app.graph.Arc;
import app.graph.IntMap;
import app.graph.Node;

class LabelPropagator extends Delegate {
    IntMap labels;
    boolean consistent;

    LabelPropagator(IntMap labels) {
        this.consistent = true;
        this.labels = labels;
    }

    protected void setDfsNumber(Node node, int index) {
        if (labels.get(node) == null) {
            labels.set(node, Bipartite.RED_COLOR);
        }
    }

    protected void visitEdge(Arc arc, Node node, boolean valid) {
        Node other = arc.opposite(node);

        if (labels.get(node) == null) {
            labels.set(node, labels.get(other) == Bipartite.RED_COLOR ? Bipartite.BLUE_COLOR : Bipartite.RED_COLOR);
            if (!Flags.guard) return;
        }
        // Only a node that was coloured before this edge is checked against its neighbour.
        if (labels.get(node) == labels.get(other)) {
            this.consistent = false;
        }
    }
}
