package app.partition;

/**
 * A label of the hierarchical clustering: the label of one node, or of a cluster, below its parent
 * label; the labels of one cluster share their parent. Marked labels stand for clusters that other
 * labels hang below.
 */
class NodeLabel {
    private NodeLabel parent;
    boolean leaf;
    boolean marked;

    NodeLabel() {
    }

    /**
     * A node's label below the given label.
     */
    NodeLabel(NodeLabel parent) {
        this.parent = parent;
    }

    NodeLabel(NodeLabel parent, boolean leaf) {
        this.parent = parent;
        this.leaf = leaf;
    }

    NodeLabel getParent() {
        return parent;
    }

    void setParent(NodeLabel parent) {
        this.parent = parent;
    }
}
