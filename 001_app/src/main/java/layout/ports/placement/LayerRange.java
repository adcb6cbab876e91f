/*
 * Collects nodes that must share one layer and narrows two pairs of bounds on it. The layer bounds
 * keep a preferred lower layer; the end bounds form a hard window. assignLayers then writes one
 * clamped layer for every collected node into a node-index array.
 */
package layout.ports.placement;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayerAssigner;

/**
 * Groups a number of nodes together with their common layer bounds.
 * <p>
 * All the nodes of this grouping are assigned to the same layer, which is the
 * preferred lower layer clamped into the end bounds.
 * </p>
 */
class LayerRange {

    private int lowerLayer = 0;
    private int upperLayer = Integer.MAX_VALUE;
    private int lowerEnd = 0;
    private int upperEnd = Integer.MAX_VALUE;

    private Bundle nodes = new Bundle();

    private LayerRange() {
    }

    void addNode(Node node) {
        nodes.add(node);
    }

    /**
     * A lower bound above the current upper layer is ignored, so conflicting bounds never cross.
     */
    void raiseLowerBound(int lowerBound) {
        if (upperLayer >= lowerBound) {
            lowerLayer = Math.max(lowerLayer, lowerBound);
        }
    }

    void lowerUpperBound(int upperBound) {
        if (lowerLayer <= upperBound) {
            upperLayer = Math.min(upperLayer, upperBound);
        }
    }

    /**
     * Raising an end bound also raises the preferred layer, under the same no-crossing guard.
     */
    void raiseEndBound(int lowerBound) {
        raiseLowerBound(lowerBound);
        if (upperEnd >= lowerBound) {
            lowerEnd = Math.max(lowerEnd, lowerBound);
        }
    }

    void lowerEndBound(int upperBound) {
        lowerUpperBound(upperBound);
        if (lowerEnd <= upperBound) {
            upperEnd = Math.min(upperEnd, upperBound);
        }
    }

    void assignLayers(int[] nodeIndex2Layer) {
        if (upperEnd < lowerEnd) {
            throw new IllegalStateException();
        }

        int layer;
        // Example: lowerEnd 2, upperEnd 4. A lowerLayer of 3 is kept, 1 gives 2 and 5 gives 4.
        if ((lowerEnd <= lowerLayer) && (lowerLayer <= upperEnd)) {
            layer = lowerLayer;
        } else if (lowerLayer <= upperEnd) {
            layer = lowerEnd;
        } else {
            layer = upperEnd;
        }

        for (NodeIterator nc = nodes.newCursor(); nc.valid(); nc.advance()) {
            final Node node = nc.node();
            nodeIndex2Layer[node.getIndex()] = layer;
        }
    }

    LayerRange(LayerAssigner assigner) {
        this();
    }
}
