package graph.layout.labels;

/**
 * What the radii of a cluster's rings are computed from (see {@link ClusterInfo}): the layer the
 * cluster's nodes stand in, the spacing between two rings and the least size of a node.
 */
class LayoutPlan {
    private final Layer layer;
    private final double spacing;
    private final double minSize;

    LayoutPlan(Layer layer, double spacing, double minSize) {
        this.layer = layer;
        this.spacing = spacing;
        this.minSize = minSize;
    }

    Layer getLayer() {
        return layer;
    }

    double getSpacing() {
        return spacing;
    }

    double getMinSize() {
        return minSize;
    }
}
