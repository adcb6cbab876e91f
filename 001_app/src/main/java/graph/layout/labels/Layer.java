package graph.layout.labels;

/**
 * The layer a cluster's nodes stand in: how thick its nodes are.
 */
class Layer {
    private final double thickness;

    Layer(double thickness) {
        this.thickness = thickness;
    }

    static double thicknessOf(Layer layer) {
        return layer.thickness;
    }
}
