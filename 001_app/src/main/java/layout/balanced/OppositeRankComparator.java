package layout.balanced;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.IntMap;

/**
 * Orders the arcs at a node by the rank in its layer of the node at their other end. Out arcs
 * (modes 0 and 3, the latter for the ends with a fixed port) come by falling rank of their
 * targets, as the lanes of a node's bottom side are filled from right to left; in arcs (modes 1
 * and 4) by rising rank of their sources, as the top side is filled from left to right.
 */
class OppositeRankComparator implements Comparator {
    private final IntMap order;
    private final byte mode;

    OppositeRankComparator(IntMap order, byte mode) {
        this.order = order;
        this.mode = mode;
    }

    public int compare(Object a, Object b) {
        Arc first = (Arc) a;
        Arc second = (Arc) b;
        if (mode == 0 || mode == 3)
            return Double.compare(order.getDouble(second.getTarget()), order.getDouble(first.getTarget()));
        return Double.compare(order.getDouble(first.getSource()), order.getDouble(second.getSource()));
    }
}
