/*
 * Sweeps the levels below a tree node forwards, mirroring the backward sweep, with the node's
 * width as the source level and its height as the starting sum. For each target level from one
 * past the source level up to the level count, routeSegment adds up the children's forward limits.
 * It also takes the largest source-profile value reached while that sum stays below the maximum
 * depth, and relaxes the profiles when both bounds are in range. assignLayer reads the bottom, top
 * and first child profiles to set the node's level index and scaled size.
 */
package app.layout.tree;

import app.geom.Bounds;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 *
 * A strategy sweeping the levels below a node in forward direction.
 */
class ForwardSweepStrategy extends RouteStrategy {
    private TreeLayoutState context;

    /**
     *
     * creates a new instance of ForwardSweepStrategy.
     */
    public ForwardSweepStrategy() {
    }

    /**
     * Walks the levels below the node and relaxes the profiles
     * wherever the children fit within the limits.
     */
    public void routeSegment(Node n, BoundedIntArray target,
            BoundedIntArray source,
            BoundedIntArray[] childProfiles,
            TreeLayoutState context) {
        this.context = context;
        registerComparator(context, n, new EdgeTargetComparator(this));
        Bounds b = context.getNodeSize(n);
        final int sourceLevel = (int)b.getWidth();
        final int height = (int)b.getHeight();
        int targetLevel = sourceLevel + 1;
        Bundle nodes = new Bundle(n.newNodeCursor());
        Node[] childList = nodes.toNodeArray();
        BoundedIntArray[] targetProfiles = new BoundedIntArray[childList.length];
        BoundedIntArray[] sourceProfiles = new BoundedIntArray[childList.length];
        context.copyNodeArrays(childList, targetProfiles, sourceProfiles);
        while (targetLevel < context.getLevelCount()) {
            int minimum = height;
            int maximum = sourceLevel;
            for (int i = 0; i < childList.length; i++) {
                Node current = childList[i];
                int limit = context.getForwardLimit(
                    current,
                    targetLevel - sourceLevel,
                    targetProfiles[i]);
                // minimum grows with each child's limit, so once it reaches the maximum depth,
                // later children no longer raise maximum; e.g. with height 1 and limits 2 and 1,
                // minimum goes to 3, then 4.
                minimum += limit;
                if (minimum < context.getMaxDepth()) {
                    maximum = Math.max(maximum, sourceLevel + sourceProfiles[i].getValue(limit));
                }
            }
            // Relaxing needs the summed limits within the depth and the largest reached level at
            // or before the current target level.
            if (minimum < context.getMaxDepth() && maximum < context.getLevelCount() && maximum <= targetLevel) {
                relaxRange(minimum, maximum, source, target, childProfiles);
            }
            targetLevel++;
        }
    }

    public void assignLayer(Node n, Bounds b, TreeLayoutState context) {
        // extract the profiles and map the position to the result bounds.
        BoundedIntArray[] childProfiles = context.getChildProfiles(n);
        BoundedIntArray leftProfile = context.getBottomProfile(n);
        BoundedIntArray rightProfile = context.getTopProfile(n);
        Bounds sourceBounds = context.getNodeSize(n.newWalkCursor().getFirst());
        // The width difference between the given bounds and the first walked node's size indexes
        // the bottom profile.
        int leftIndex = (int)(b.getWidth() - sourceBounds.getWidth());
        int columns = leftProfile.getValue(leftIndex);
        int leftChannel = rightProfile.getValue(columns);
        int splitMode = childProfiles[firstIndex].getValue(leftChannel);
        // if ambiguous mode: assign groups.
        if (splitMode == 3) {
            IntMap selection = context.getGroupMap(leftChannel, n);
            for (NodeIterator nc = n.newNodeCursor(); nc.hasNext(); nc.next()) {
                Node current = nc.getFirst();
                context.setOffset(current, selection.getInt(current));
            }
        }
        context.setLevelIndex(n, splitMode);
        context.setScaledSize(n, new Bounds(leftChannel, columns));
    }

    public int getStrategyId() {
        return 1;
    }

    static TreeLayoutState getContext(ForwardSweepStrategy d) {
        return d.context;
    }
}
