package app.layout.chart;

/**
 * What a {@link LayerGraph} keeps of a node: whether it was visited, its parent node and its
 * scan item.
 */
class GraphNode {
    boolean visited;
    private final Object parent;
    private final ScanItem item;

    GraphNode(Object parent, ScanItem item) {
        this.parent = parent;
        this.item = item;
    }

    Object getParent() {
        return parent;
    }

    static ScanItem toScanItem(GraphNode node) {
        return node.item;
    }
}
