/*
 * For each visited node, puts that node's slot from cells at the front of one edge list, chosen
 * from the node's stored layer index; the second visit argument is not read.
 */
package layout.ports.placement;

import app.graph.EdgeList;
import app.graph.Node;
import app.graph.Slot;
import app.partition.EdgeVisitor;

class LayerIndexVisitor extends EdgeVisitor {
    private final Slot[] cells;
    private final int[] layerIndex;
    private final EdgeList[] layerEdges;

    LayerIndexVisitor(final Slot[] cells, final int[] layerIndex, final EdgeList[] layerEdges) {
        this.cells = cells;
        this.layerIndex = layerIndex;
        this.layerEdges = layerEdges;
    }

    protected void visit(final Node node, final int n) {
        final Slot cellRenderer = this.cells[node.getIndex()];
        // The stored index is one-based here: a value of 3 goes into list 2, and a value of 0 or
        // less makes the position negative, so the node is skipped.
        final int n2 = this.layerIndex[node.getIndex()] - 1;
        if (n2 >= 0) {
            final EdgeList list = this.layerEdges[n2];
            // The slot is added once, at the head of that list.
            list.addFirst(cellRenderer);
        }
    }
}
