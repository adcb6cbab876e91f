package app.layout.tree;

import app.config.IntMaps;
import app.geom.Bounds;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;

/**
 * The route strategy of kind 3 (the sweeps' "ambiguous mode: assign groups"): the children stand
 * around the node in two groups, taken in turn as CenteredStrategy takes them in pairs, so that each
 * group needs only the room of its own children. Each level it relaxes records the
 * group of every child ({@link TreeLayoutState#setGroupMap}); where a level's split mode is 3,
 * the strategies' assignLayer give the children those groups as their offsets.
 */
class CircularKind extends RouteStrategy {

    void routeSegment(Node n, BoundedIntArray target, BoundedIntArray source, BoundedIntArray[] childProfiles, TreeLayoutState context) {
        Node[] children = new Bundle(n.newNodeCursor()).toNodeArray();
        Bounds b = context.getNodeSize(n);
        int sourceLevel = (int) b.getWidth();
        for (int level = sourceLevel + 1; level < context.getLevelCount(); level++) {
            IntMap groups = IntMaps.newMap();
            int[] extent = new int[2];
            for (int i = 0; i < children.length; i++) {
                groups.setInt(children[i], i % 2);
                extent[i % 2] += context.getForwardLimit(children[i], level - sourceLevel, null);
            }
            // The node's own second value plus its larger group, as the forward sweep sums all
            // children.
            int minimum = (int) b.getHeight() + Math.max(extent[0], extent[1]);
            if (minimum < context.getMaxDepth()) {
                context.setGroupMap(level, groups, n);
                relaxRange(minimum, level, source, target, childProfiles);
            }
        }
    }

    /**
     * The children take the groups recorded for the level of the extent's first value.
     */
    void assignLayer(Node n, Bounds b, TreeLayoutState context) {
        IntMap groups = context.getGroupMap((int) b.getWidth(), n);
        if (groups != null)
            for (Node child : new Bundle(n.newNodeCursor()).toNodeArray())
                context.setOffset(child, groups.getInt(child));
        context.setLevelIndex(n, getStrategyId());
    }

    int getStrategyId() {
        return 3;
    }
}
