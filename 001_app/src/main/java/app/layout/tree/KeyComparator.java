package app.layout.tree;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.Node;
import java.util.Comparator;

/**
 * Helper class to sort the child arcs of a node by their targets, in descending order.
 */
class KeyComparator implements Comparator {
    private final BackwardSweepStrategy strategy;

    KeyComparator(BackwardSweepStrategy strategy) {
        this.strategy = strategy;
    }

    public int compare(Object o1, Object o2) {
        Arc c1 = (Arc) o1;
        Arc c2 = (Arc) o2;
        Node n1 = c1.getTarget();
        Node n2 = c2.getTarget();
        // The key is the target's scaled subtree extent. The targets are passed in swapped order,
        // n2 before n1, which turns the ascending key order into descending.
        return ArraySorter.compare(BackwardSweepStrategy.getContext(strategy).getScaledExtent(n2), BackwardSweepStrategy.getContext(strategy).getScaledExtent(n1));
    }
}
