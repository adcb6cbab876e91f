/*
 * Force applier that finds the node's cell in the graph's node grid from its x and y, then applies
 * the cell, nearby-layer and crowded-layer contributions in that order.
 */
package app.layout.force;

import app.spatial.grid.GridCell;
import app.spatial.grid.NodeGrid;

class GridStep extends ForceApplier {
    private final ProgressiveForce layouter;

    private GridStep(ProgressiveForce layouter) {
        super(layouter, null);
        this.layouter = layouter;
    }

    protected void apply(LayoutNodeView p, LayoutContext h, Displacement displacement) {
        ReadablePosition position = p.getPosition();
        // Throws IllegalStateException if NodeGridFeature was not registered.
        NodeGrid grid = NodeGridFeature.gridOf(h.getGraphContext());
        GridCell cell = grid.getCell(position.getCoordX(), position.getCoordY());
        applyCell(p, displacement, cell, position);
        applyNearbyLayers(p, displacement, grid, cell, position);
        applyCrowdedLayers(p, displacement, grid, cell, position);
    }

    GridStep(ProgressiveForce layouter, AccessTag tag) {
        this(layouter);
    }
}
