/*
 * Tracks one edge's entry in a shared active EdgeList, together with an index and a position that
 * other classes read through static accessors.
 */
package app.layout.chart;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Slot;

class ActiveEdge {

    private Slot listNode;

    private final EdgeList active;

    private final int index;

    private double position;

    private ActiveEdge(Arc edge, EdgeList active, int index) {
        this.active = active;
        this.index = index;
        // The slot returned by append is kept so that removeSelf can remove exactly this entry
        // from the list.
        this.listNode = active.append(edge);
    }

    private void removeSelf() {
        active.removeSlot(listNode);
    }

    static int getIndex(ActiveEdge edge) {
        return edge.index;
    }

    static double getPosition(ActiveEdge edge) {
        return edge.position;
    }
}
