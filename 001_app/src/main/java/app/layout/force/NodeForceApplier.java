/*
 * Repels a node from the other nodes in its own grid cell one by one and from every other cell as
 * a single body, finding the cell from x and y alone.
 */
package app.layout.force;

import app.spatial.grid.GridCell;
import app.spatial.grid.NodeGrid;

class NodeForceApplier extends ForceApplier {
    private final ProgressiveForce outer;

    private NodeForceApplier(ProgressiveForce layouter) {
        super(layouter, null);
        outer = layouter;
    }

    @Override
    protected void apply(LayoutNodeView node, LayoutContext context, Displacement displacement) {
        ReadablePosition position = node.getPosition();
        NodeGrid grid = NodeGridFeature.gridOf(context.getGraphContext());
        GridCell cell = grid.getCell(position.getX(), position.getY());
        applyCell(node, displacement, cell, position);
        applyAllCells(node, displacement, grid, cell, position);
    }

    NodeForceApplier(ProgressiveForce layouter, AccessTag tag) {
        // The tag is ignored; the superclass receives null.
        this(layouter);
    }
}
