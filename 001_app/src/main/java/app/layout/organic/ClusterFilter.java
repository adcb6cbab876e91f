package app.layout.organic;

import app.graph.Attributes;
import app.graph.Node;

/**
 * Which nodes of the graph take part in a clustered run, and the scale of the scaled ones: nodes
 * not clustered stay where they are, nodes of scale s move 1/s² as far.
 */
class ClusterFilter {
    private final Attributes clustered;
    private final Attributes scale;

    ClusterFilter(Attributes clustered, Attributes scale) {
        this.clustered = clustered;
        this.scale = scale;
    }

    boolean isClustered(Node node) {
        return clustered == null || clustered.getBool(node);
    }

    boolean isScaled(Node node) {
        return scale != null && scale.getInt(node) > 1;
    }

    int scaleOf(Node node) {
        return scale == null ? 1 : Math.max(1, scale.getInt(node));
    }
}
