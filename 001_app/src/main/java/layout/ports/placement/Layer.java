package layout.ports.placement;

public class Layer {
    /** the arcs' layout data of a lane made for it ({@link WeightedLayer}) */
    private EdgeDirection direction;

    public Layer() {
    }

    Layer(EdgeDirection direction) {
        this.direction = direction;
    }
}
