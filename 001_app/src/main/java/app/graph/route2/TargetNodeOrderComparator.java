package app.graph.route2;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.IntMap;
import app.graph.Node;

/**
 * Orders edges by the order value of their target nodes.
 */
class TargetNodeOrderComparator implements Comparator {
    private final IntMap nodeOrder;

    /**
     * @param _nodeOrder indicates the nodes order assignment of the current rank
     */
    TargetNodeOrderComparator(IntMap _nodeOrder) {
        nodeOrder = _nodeOrder;
    }

    /**
     * Only target nodes are compared; edges whose targets share an order value compare equal.
     */
    public int compare(Object o1, Object o2) {
        Arc ins1 = (Arc)o1;
        Arc ins2 = (Arc)o2;
        Node n1 = ins1.target();
        Node n2 = ins2.target();
        return ArraySorter.compareInts(nodeOrder.getInt(n1), nodeOrder.getInt(n2));
    }
}
