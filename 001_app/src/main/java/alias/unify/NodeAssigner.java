package alias.unify;

import app.graph.model.HierarchyNode;
import app.graph.model.Visitor;

/**
 * Runs on every node of a walk but skips leaves; any non-leaf node it meets must be a NodeSet, or
 * the cast throws ClassCastException.
 */
public class NodeAssigner implements Visitor {
    private final MergeSession updater;

    public NodeAssigner(MergeSession updater) {
        this.updater = updater;
    }

    public void visit(HierarchyNode node) {
        if (node.isLeaf()) {
            return;
        }

        // Only node sets hold a group's own graph, so these are what get hidden in the updater's
        // graph.
        NodeSet nodeSet = (NodeSet) node;
        nodeSet.addRepresentativesTo(updater.graph);
    }
}
