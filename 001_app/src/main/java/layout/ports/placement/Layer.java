package layout.ports.placement;

import app.layout.graph.GridCell;

public class Layer {
    /** the arcs' layout data of a lane made for it ({@link WeightedLayer}) */
    private EdgeDirection direction;

    public Layer() {
    }

    Layer(EdgeDirection direction) {
        this.direction = direction;
    }

    /**
     * The room of this lane in the given partition row: the size the row's content must keep (its
     * minimum) against the size it has.
     */
    CapacityInfo contextFor(final GridCell row) {
        return new CapacityInfo(row.getMinimum(), row.getSize());
    }
}
