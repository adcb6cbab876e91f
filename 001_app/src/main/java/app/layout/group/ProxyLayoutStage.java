/*
 * Proxy stage that runs two steps before the base prepare. It adds the outer context's extra node,
 * if there is one, to that context's node set, and it publishes the stage's order provider under
 * ORDER_KEY. After the base finish it removes that attribute, so the attribute does not stay on
 * the graph.
 */
package app.layout.group;

import app.graph.Attributes;
import app.layout2.LayoutGraph;

class ProxyLayoutStage extends ProxyStageBase {
    private final GroupOrderContext outer;

    ProxyLayoutStage(GroupOrderContext outer) {
        this.outer = outer;
    }

    protected void onFinish(TreeLayoutStage stage, LayoutGraph graph, LayoutGraph otherGraph) {
        super.onFinish(stage, graph, otherGraph);
        if (graph.getAttributes(ProxyStageBase.ORDER_KEY) != null) {
            graph.removeAttributes(ProxyStageBase.ORDER_KEY);
        }

    }

    protected void onPrepare(TreeLayoutStage stage, LayoutGraph graph) {
        if (GroupOrderContext.getExtraNode(this.outer) != null) {
            this.outer.nodes.add(GroupOrderContext.getExtraNode(this.outer));
        }

        Attributes order = LayoutUtils.resolveDataProvider(stage);
        if (order != null) {
            graph.setAttributes(ProxyStageBase.ORDER_KEY, order);
        }

        super.onPrepare(stage, graph);
    }

}
