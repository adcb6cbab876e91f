/*
 * Sweeps the levels below a tree node backwards to tighten two integer profiles, then reads those
 * profiles back to fix the node's layer. routeSegment keeps the layout state and registers a
 * KeyComparator for the node. Then, for each source index from one past the node's height up to
 * the maximum depth, it sums the children's backward limits and relaxes the profiles through the
 * inherited relaxRange. assignLayer later chains lookups through the node's top, bottom and second
 * child profiles and stores the resulting level index and scaled size.
 */
package app.layout.tree;

import app.geom.Bounds;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * A strategy sweeping the levels below a node in backward direction.
 */
class BackwardSweepStrategy extends RouteStrategy {
    /**
     * Set by routeSegment and read through getContext; it stays null until the first routing.
     */
    private TreeLayoutState context;

    /**
     * Creates a new instance of BackwardSweepStrategy.
     */
    public BackwardSweepStrategy() {
    }

    /**
     * Performs a backward search based on the source path.
     */
    public void routeSegment(Node n, BoundedIntArray target, BoundedIntArray source, BoundedIntArray[] childProfile, TreeLayoutState context) {
        this.context = context;
        registerComparator(context, n, new KeyComparator(this));

        final Bounds b = context.getNodeSize(n);
        // The node's width serves as the source level, and its height as the goal level that
        // limits and profile values are offset by.
        final int sourceLevel = (int)b.getWidth();
        final int goalLevel = (int)b.getHeight();
        int sourceIndex = goalLevel + 1;
        Bundle nodes = new Bundle(n.newNodeCursor());
        Node[] childList = nodes.toNodeArray();
        BoundedIntArray[] targetProfiles = new BoundedIntArray[childList.length];
        BoundedIntArray[] sourceProfiles = new BoundedIntArray[childList.length];

        context.copyNodeArrays(childList, targetProfiles, sourceProfiles);

        while (sourceIndex < context.getMaxDepth()) {
            int maximum = 0;
            int minimum = goalLevel;

            for (int i = 0; i < childList.length; i++) {
                Node current = childList[i];
                // Limits accumulate across children, and a child's target profile only counts
                // while the running sum is below the level count; e.g. with limits 1 and 3 and a
                // level count of 4, the second child is skipped.
                int limit = context.getBackwardLimit(
                        current, sourceIndex - goalLevel, sourceProfiles[i]);
                maximum += limit;

                if (maximum < context.getLevelCount()) {
                    minimum = Math.max(targetProfiles[i].getValue(limit) + goalLevel, minimum);
                }
            }

            // The right bound never drops below the node's own source level, even when the
            // children's limits sum to less.
            maximum = Math.max(maximum, sourceLevel);

            if (maximum < context.getLevelCount() && minimum < context.getMaxDepth() && minimum <= sourceIndex) {
                relaxRange(minimum, maximum, source, target, childProfile);
            }
            sourceIndex++;
        }
    }

    /**
     * Assimilates the profiles to a new coordinate space.
     */
    public void assignLayer(Node n, Bounds b, TreeLayoutState context) {
        // extract the profiles and map the position to the result bounds.
        BoundedIntArray leftProfile = context.getTopProfile(n);
        BoundedIntArray rightProfile = context.getBottomProfile(n);
        BoundedIntArray[] childProfiles = context.getChildProfiles(n);
        Bounds sourceBounds = context.getNodeSize(n.newWalkCursor().getFirst());
        int lowerIndex = (int)(b.getHeight() - sourceBounds.getHeight());
        // Each lookup feeds the next: the top profile gives the column, the bottom profile at that
        // column gives the window, and the second child profile there gives the split mode.
        int activeColumn = leftProfile.getValue(lowerIndex);
        int windowColumn = rightProfile.getValue(activeColumn);
        int splitMode = childProfiles[secondIndex].getValue(windowColumn);

        // if ambiguous mode: assign groups.
        if (splitMode == 3) {
            IntMap selection = context.getGroupMap(activeColumn, n);

            for (NodeIterator nc = n.newNodeCursor(); nc.hasNext(); nc.next()) {
                Node current = nc.getFirst();
                context.setOffset(current, selection.getInt(current));
            }
        }
        context.setLevelIndex(n, splitMode);
        context.setScaledSize(n, new Bounds(activeColumn, windowColumn));
    }

    public int getStrategyId() {
        return 0;
    }

    static TreeLayoutState getContext(BackwardSweepStrategy d) {
        return d.context;
    }
}
