package app.layout.tree;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

/**
 * Sorts the child arcs of a node by their targets' scaled subtree extent, in ascending order: the
 * forward sweep's counterpart of {@link KeyComparator}.
 */
class EdgeTargetComparator implements Comparator {
    private final ForwardSweepStrategy strategy;

    EdgeTargetComparator(ForwardSweepStrategy strategy) {
        this.strategy = strategy;
    }

    public int compare(Object o1, Object o2) {
        TreeLayoutState state = ForwardSweepStrategy.getContext(strategy);
        return ArraySorter.compare(state.getScaledExtent(((Arc) o1).getTarget()), state.getScaledExtent(((Arc) o2).getTarget()));
    }
}
