package app.layout.chart;

import app.graph.Attributes;
import app.graph.EdgeList;

/**
 * The graph a {@link PathReachability} scans: each node's {@link GraphNode} and the marked nodes
 * it steps over; scan items are queued at the end of a list or pushed in front of it.
 */
class LayerGraph {
    private final Attributes nodeInfos;
    private final Attributes markers;

    LayerGraph(Attributes nodeInfos, Attributes markers) {
        this.nodeInfos = nodeInfos;
        this.markers = markers;
    }

    static Attributes nodeInfos(LayerGraph graph) {
        return graph.nodeInfos;
    }

    static Attributes markers(LayerGraph graph) {
        return graph.markers;
    }

    static void enqueue(LayerGraph graph, EdgeList list, ScanItem item) {
        list.add(item);
    }

    static void push(LayerGraph graph, EdgeList list, ScanItem item) {
        list.push(item);
    }
}
