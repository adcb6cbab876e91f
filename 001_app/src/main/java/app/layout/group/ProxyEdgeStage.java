/*
 * Wraps the base proxy-edge stage with ClusterLayout steps under PROXY_KEY. Sizes are assigned
 * before the base prepare runs, and edges are replaced after the base finish.
 */
package app.layout.group;

import app.layout2.LayoutGraph;

class ProxyEdgeStage extends ProxyEdgeBase {
    private final ClusterLayout outer;

    ProxyEdgeStage(ClusterLayout outer) {
        this.outer = outer;
    }

    protected void onFinish(TreeLayoutStage stage, LayoutGraph graph, LayoutGraph otherGraph) {
        super.onFinish(stage, graph, otherGraph);
        ClusterLayout.replaceEdgeOf(this.outer, graph, ProxyEdgeBase.PROXY_KEY);
    }

    protected void onPrepare(TreeLayoutStage stage, LayoutGraph graph) {
        ClusterLayout.assignSizeOf(this.outer, stage, graph, ProxyEdgeBase.PROXY_KEY);
        super.onPrepare(stage, graph);
    }

}
