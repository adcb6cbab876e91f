package app.layout.group;

import app.graph.Bundle;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * A set of nodes laid out on one circle, in the order of the layout's comparator; an extra node,
 * where one is given, joins the set when its layout is prepared.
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
