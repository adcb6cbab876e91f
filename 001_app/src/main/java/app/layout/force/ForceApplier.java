/*
 * Accumulates repulsive pushes on a node into a Displacement, either from other nodes one at a
 * time or from whole grid cells acting as one body at their mean position. start stores the graph
 * context that placementOf reads and then calls the subclass's apply, which chooses among the
 * apply helpers; each helper ends in applyForce. Other nodes that report isActive are skipped as
 * sources.
 */
package app.layout.force;

import java.util.List;

import app.graph.Bundle;
import app.graph.Node;
import app.spatial.grid.GridCell;
import app.spatial.grid.WeightedCell;
import app.spatial.grid.NodeGrid;

abstract class ForceApplier {
    /**
     * More nodes than this in a cell make it push node by node instead of as one body.
     */
    private static final int CELL_CAPACITY = 10;
    /**
     * Set by start on each call; placementOf, and so every node-by-node helper, needs start to
     * have run first.
     */
    protected LayoutGraphContext graphContext;
    private final ProgressiveForce outer;

    private ForceApplier(ProgressiveForce layouter) {
        this.outer = layouter;
    }

    void start(LayoutNodeView node, LayoutContext context, Displacement displacement) {
        this.graphContext = context.getGraphContext();
        apply(node, context, displacement);
    }

    void applyCell(LayoutNodeView node, Displacement displacement, GridCell cell, ReadablePosition position) {
        // Builds a new Bundle from the cell's cursor and removes the node's own key from it, so
        // the node is not pushed by itself.
        Bundle others = new Bundle(cell.getNodes().newCursor());
        others.remove(node.getKey());
        applyNodes(node, displacement, others, position);
    }

    void applyNodes(LayoutNodeView node, Displacement displacement, List list, ReadablePosition position) {
        int trace = ForceLayoutSettings.trace;
        for (int i = 0; i < list.size(); i++) {
            applyRepulsion(node, displacement, position, placementOf((Node) list.get(i)));
            if (trace != 0) {
                return;
            }
        }
    }

    void applyRepulsion(LayoutNodeView node, Displacement displacement, ReadablePosition position, LayoutNodeView other) {
        // The push points from the other node toward this one, with strength 1; an other node that
        // reports isActive adds nothing.
        if (other.isActive()) {
            return;
        }
        ReadablePosition otherPosition = other.getPosition();
        applyForce(position.getX() - otherPosition.getX(), position.getY() - otherPosition.getY(), position.getZ() - otherPosition.getZ(), other.getRadius(), 1, node, displacement);
    }

    // Pushes along (dx, dy, dz), scaled by the inverse of the gap left between both radii
    void applyForce(double dx, double dy, double dz, double radius, int strength, LayoutNodeView node, Displacement displacement) {
        double distance = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
        // Coincident positions give no direction, so they add nothing.
        if (distance == 0.0d) {
            return;
        }
        // The gap is floored at 0.001, so touching or overlapping bodies get a large but finite
        // push: distance 2 with radii 1.5 and 1 gives a gap of 0.001.
        double gap = Math.max(distance - (node.getRadius() + radius), 0.001d);
        // Dividing by distance makes the added vector's length strength times the limited ratio,
        // e.g. dx 3, dy 4, dz 0 has distance 5, and a limited ratio of 2 at strength 1 adds (1.2,
        // 1.6, 0).
        double scale = (strength * MathUtil.limit(ProgressiveForce.readTimeStep(this.outer) / gap, ProgressiveForce.readIterations(this.outer))) / distance;
        displacement.addComponents(dx * scale, dy * scale, dz * scale);
    }

    /**
     * Each neighbouring cell's nodes push one by one; applyAdjacentLayers differs only in asking
     * the grid for getCellsOutside instead.
     */
    void applyNearbyLayers(LayoutNodeView node, Displacement displacement, NodeGrid grid, GridCell cell, ReadablePosition position) {
        int trace = ForceLayoutSettings.trace;
        List list = grid.getNeighbors(cell);
        for (int i = 0; i < list.size(); i++) {
            applyNodes(node, displacement, ((WeightedCell) list.get(i)).getNodes(), position);
            if (trace != 0) {
                return;
            }
        }
    }

    void applyAdjacentLayers(LayoutNodeView node, Displacement displacement, NodeGrid grid, GridCell cell, ReadablePosition position) {
        int trace = ForceLayoutSettings.trace;
        List list = grid.getCellsOutside(cell);
        for (int i = 0; i < list.size(); i++) {
            applyNodes(node, displacement, ((WeightedCell) list.get(i)).getNodes(), position);
            if (trace != 0) {
                return;
            }
        }
    }

    void applyCrowdedLayers(LayoutNodeView node, Displacement displacement, NodeGrid grid, GridCell cell, ReadablePosition position) {
        int trace = ForceLayoutSettings.trace;
        List list = grid.getCellsOutside(cell);
        for (int i = 0; i < list.size(); i++) {
            WeightedCell layer = (WeightedCell) list.get(i);
            if (layer.getNodeCount() > CELL_CAPACITY) {
                applyNodes(node, displacement, layer.getNodes(), position);
                if (trace != 0) {
                    applyLayer(node, displacement, layer, position);
                }
            } else {
                applyLayer(node, displacement, layer, position);
            }
            if (trace != 0) {
                return;
            }
        }
    }

    /**
     * A cell acts as one body at its mean x and y with its weight mean as z, a fixed radius of 15
     * and its node count as strength, so 4 nodes push 4 times as hard as one; an empty cell adds
     * nothing.
     */
    private void applyLayer(LayoutNodeView node, Displacement displacement, WeightedCell layer, ReadablePosition position) {
        if (layer.getNodeCount() == 0) {
            return;
        }
        applyForce(position.getX() - layer.getMeanX(), position.getY() - layer.getMeanY(), position.getZ() - layer.getWeightMean(), 15.0d, layer.getNodeCount(), node, displacement);
    }

    /**
     * Every cell but the node's own, compared by reference, pushes as one body; the own cell is
     * left to applyCell.
     */
    void applyAllCells(LayoutNodeView node, Displacement displacement, NodeGrid grid, GridCell cell, ReadablePosition position) {
        int trace = ForceLayoutSettings.trace;
        GridCell[][] cells = grid.getCells();
        for (int i = 0; i < cells.length; i++) {
            GridCell[] row = cells[i];
            for (int j = 0; j < row.length; j++) {
                WeightedCell layer = (WeightedCell) row[j];
                if (trace != 0) {
                    break;
                }
                if (layer != cell) {
                    applyLayer(node, displacement, layer, position);
                }
                if (trace != 0) {
                    break;
                }
            }
            if (trace != 0) {
                return;
            }
        }
    }

    LayoutNodeView placementOf(Node node) {
        return this.graphContext.getPlacement(node);
    }

    protected abstract void apply(LayoutNodeView node, LayoutContext context, Displacement displacement);

    /**
     * The tag only selects this constructor and is not used.
     */
    ForceApplier(ProgressiveForce layouter, AccessTag tag) {
        this(layouter);
    }
}
