/*
 * Picks one split level near the middle of a node's children and relaxes the profiles from there.
 * The level is half the children's total height, rounded up to a multiple of the last child's
 * height, plus the node's own height. The column is the widest pair of consecutive children.
 */
package app.layout.tree;

import app.geom.Bounds;
import app.graph.Bundle;
import app.graph.Node;

/**
 *
 * A distributor performing layer centered splitting near the root.
 */
class CenteredStrategy extends RouteStrategy {

    /**
     *
     * creates a new instance of CenteredStrategy.
     */
    public CenteredStrategy() {
    }

    /**
     * Layerwise edge splitting.
     */
    public void routeSegment(Node n, BoundedIntArray target, BoundedIntArray source,
            BoundedIntArray[] childProfiles, TreeLayoutState context) {
        // estimate the splitting level expectations.
        Node[] children = new Bundle(n.newNodeCursor()).toNodeArray();
        int maxCrossing = 0;
        int stretch = 0;
        int leftCount = 0;
        int distance = 0;
        Bounds b = null;
        for (int i = 0; i < children.length; i++) {
            b = context.getNodeSize(children[i]);
            stretch += b.getHeight();
            distance = (int)b.getHeight();
            // Widths are summed per pair starting at an even index, so widths 3, 4, 5 give sums 7
            // and 5 and a maxCrossing of 7.
            if (i % 2 == 0) {
                maxCrossing = Math.max(maxCrossing, leftCount);
                leftCount = 0;
            }
            leftCount += b.getWidth();
        }
        maxCrossing = Math.max(maxCrossing, leftCount);
        b = context.getNodeSize(n);
        // E.g. heights 4, 4, 6 sum to 14, halve to 7 and round up to 12; a node height of 2 gives
        // 14. A zero distance skips the rounding.
        stretch = (int)Math.ceil(stretch * 0.5);
        while (distance != 0 && stretch % distance != 0) {
            stretch++;
        }
        stretch += b.getHeight();
        if (stretch < source.getSize()) {
            relaxRange(stretch, maxCrossing, source, target, childProfiles);
        }
    }

    public void assignLayer(Node n, Bounds b, TreeLayoutState context) {
    }

    public int getStrategyId() {
        return 2;
    }
}
