/*
 * Sorts arcs around one node in ascending rank of each arc's other end, with ranks indexed by node
 * index. setNode and setRanks must both be called before sorting.
 */
package app.layout3;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.Node;

/**
 * Compare edges by the order of their opposite nodes using a locator array
 */
class PositionComparator implements Comparator {
    private Node node;
    private int[] ranks;

    public void setNode(Node node) {
        this.node = node;
    }

    public void setRanks(int[] ranks) {
        this.ranks = ranks;
    }

    public int compare(Object oa, Object ob) {
        Arc a = (Arc) oa;
        Arc b = (Arc) ob;
        // If the other ends have ranks 2 and 5, the arc to rank 2 sorts first.
        int aIndex = ranks[a.opposite(node).getIndex()];
        int bIndex = ranks[b.opposite(node).getIndex()];
        if (aIndex < bIndex) {
            return -1;
        } else if (aIndex > bIndex) {
            return 1;
        }
        return 0;
    }
}
