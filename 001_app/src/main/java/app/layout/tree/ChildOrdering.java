package app.layout.tree;

import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeMap;

/**
 * The order of a node's children: each child's rank and index ({@link LayerComparator}) and
 * weight ({@link ToleranceComparator}).
 */
class ChildOrdering {
    private NodeMap data;
    private Attributes weights;

    Child getData(Node node) {
        return (Child) data.get(node);
    }

    static Attributes weightsOf(ChildOrdering ordering) {
        return ordering.weights;
    }

    /**
     * A child's rank, and its index among its siblings where the ranks are equal.
     */
    static final class Child {
        double rank;
        private int index;

        int index() {
            return index;
        }
    }
}
