package app.layout.group;

import app.graph.Attributes;
import app.layout2.LayoutGraph;

/**
 * Publishes the stage's order under ORDER_KEY during one pass and removes it afterwards.
 */
class SimpleProxyStage extends ProxyStageBase {
    SimpleProxyStage() {
    }

    protected void onFinish(TreeLayoutStage stage, LayoutGraph graph, LayoutGraph otherGraph) {
        super.onFinish(stage, graph, otherGraph);
        if (graph.getAttributes(ProxyStageBase.ORDER_KEY) != null) {
            graph.removeAttributes(ProxyStageBase.ORDER_KEY);
        }
    }

    protected void onPrepare(TreeLayoutStage stage, LayoutGraph graph) {
        Attributes order = LayoutUtils.resolveDataProvider(stage);
        if (order != null) {
            graph.setAttributes(ProxyStageBase.ORDER_KEY, order);
        }

        // Order is registered before base preparation so it can be used there.
        super.onPrepare(stage, graph);
    }

}
