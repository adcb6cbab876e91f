package app.layout.force;

import app.layout.organic.force.grid.GridCell;
import app.layout.organic.force.grid.NodeGrid;

/**
 * Sums repulsion for one node from every other node in its own grid cell, then from the aggregate
 * of every other cell.
 */
class NodeForceApplier extends ForceApplier {
    private final GenericOrganicLayouter outer;

    private NodeForceApplier(GenericOrganicLayouter layouter) {
        super(layouter, null);
        outer = layouter;
    }

    @Override
    protected void apply(Node2 node, LayoutContext context, Displacement displacement) {
        Position2 position = node.getPosition();
        NodeGrid grid = NodeGridFeature.gridOf(context.getGraphContext());
        GridCell cell = grid.cellAt(position.getX(), position.getY());
        // The own cell must come first; the cell-wide pass below skips this cell so its nodes are
        // not counted twice.
        applyCell(node, displacement, cell, position);
        applyAllCells(node, displacement, grid, cell, position);
    }

    NodeForceApplier(GenericOrganicLayouter layouter, AccessTag tag) {
        this(layouter);
    }
}
