package app.layout.group;

import app.graph.Bundle;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * A ring of nodes that hangs at one node of the rest of the graph (the extra node): the ring and
 * that node are laid out together on a circle, in the order of the layout's comparator.
 */
class GroupOrderContext extends TreeLayoutStage {
    private final Node extraNode;
    private final double spacing;

    GroupOrderContext(Bundle nodes, LayoutGraph graph, Node extraNode, double spacing) {
        super(nodes, graph);
        this.extraNode = extraNode;
        this.spacing = spacing;
    }

    LayoutBase createStrategy() {
        ProxyLayoutStage layout = new ProxyLayoutStage(this);
        layout.setComparator(LayoutBase.createComparator(this));
        layout.setMinimumDistance(spacing);
        return layout;
    }

    static Node getExtraNode(GroupOrderContext context) {
        return context.extraNode;
    }
}
