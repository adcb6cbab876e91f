package app.layout.force;

import app.layout.force.grid.GridCell;
import app.layout.force.grid.NodeGrid;

class GridStep extends ForceApplier {
    private final ProgressiveForce layouter;

    private GridStep(ProgressiveForce layouter) {
        super(layouter, null);
        this.layouter = layouter;
    }

    /**
     * Applies forces from the node's own cell, then from neighbouring cells, then from the
     * surrounding ring.
     */
    protected void layout(Node2 p, LayoutContext h, Displacement displacement) {
        Position2 position = p.getPosition();
        // Requires NodeGridFeature; otherwise gridOf throws.
        NodeGrid grid = NodeGridFeature.gridOf(h.getGraphContext());
        GridCell cell = grid.cellAt(position.getCoordX(), position.getCoordY());
        applyCellForce(p, displacement, cell, position);
        applyNeighborForce(p, displacement, grid, cell, position);
        applyRingForce(p, displacement, grid, cell, position);
    }

    GridStep(ProgressiveForce layouter, AccessTag tag) {
        this(layouter);
    }
}
