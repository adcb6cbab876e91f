package app.layout;

import java.util.Comparator;

/**
 * Orders tables for their placement in TreeLayout's grid by the number of leaves they have on the
 * axis all tables share (rows when not flipped, columns when flipped), fewest first, so that the
 * table with the most of them places the shared slots last.
 */
final class NodeSorter implements Comparator {
    private final TreeLayout layout;
    private final boolean unflipped;

    NodeSorter(TreeLayout layout, boolean unflipped) {
        this.layout = layout;
        this.unflipped = unflipped;
    }

    public int compare(Object a, Object b) {
        return Integer.compare(sharedLeaves(a), sharedLeaves(b));
    }

    private int sharedLeaves(Object entry) {
        return ((Context) (unflipped ? TreeLayout.getFirstBounds(layout) : TreeLayout.getSecondBounds(layout)).get(entry)).leaves.size();
    }
}
