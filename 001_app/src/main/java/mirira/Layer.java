package mirira;

import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * The record a {@link BoundsRecorder} keeps of a node whose bounds were asked for: the node and
 * its graph.
 */
class Layer {
    final Node node;
    final LayoutGraph graph;

    Layer(Node node, LayoutGraph graph) {
        this.node = node;
        this.graph = graph;
    }
}
