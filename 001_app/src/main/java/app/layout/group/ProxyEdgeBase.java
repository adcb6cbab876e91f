package app.layout.group;

import app.graph.Attributes;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * Lays the nodes of a set out in a row, the margin apart, the way {@link LinearLayouter} does;
 * while the layout is prepared the set's graph may hold the order of its nodes under
 * {@link #PROXY_KEY}, which is kept for the nodes the copies stand for.
 */
class ProxyEdgeBase extends LinearLayouter {
    static final Object PROXY_KEY = "app.layout.group.ProxyEdgeBase.PROXY_KEY";

    private Attributes nodeOrder;

    protected void onPrepare(TreeLayoutStage stage, LayoutGraph graph) {
        nodeOrder = graph.getAttributes(PROXY_KEY);
    }

    /**
     * The node a copy of the work graph stands for.
     */
    Node mapNode(Node copy) {
        return getOriginal(copy);
    }

    static Attributes getNodeOrder(ProxyEdgeBase layout) {
        return layout.nodeOrder;
    }
}
