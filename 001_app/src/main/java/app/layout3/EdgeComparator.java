package app.layout3;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.Node;

/**
 * Sorts the edges of the second path at a node into their circular order: the nodes lie on a line
 * by rank, the first path's edges above it, the second path's below; going on clockwise below the
 * line from the successor's side, the edges to higher-ranked nodes come first, inner before outer,
 * then the edges to lower-ranked nodes, outer before inner. It is the reverse of
 * {@link CircularOrderComparator}, which orders the edges above the line.
 */
public class EdgeComparator implements Comparator {
    private int[] ranks;
    private Node node;

    public void setRanks(int[] ranks) {
        this.ranks = ranks;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    /**
     * Both neighbors ranked above or both below the node: order by increasing neighbor rank.
     * Otherwise: order by decreasing neighbor rank.
     */
    public int compare(Object oa, Object ob) {
        int thisIndex = ranks[node.getIndex()];
        int aIndex = ranks[((Arc) oa).opposite(node).getIndex()];
        int bIndex = ranks[((Arc) ob).opposite(node).getIndex()];
        boolean sameSide = aIndex > thisIndex && bIndex > thisIndex || aIndex < thisIndex && bIndex < thisIndex;
        int order = aIndex < bIndex ? -1 : aIndex > bIndex ? 1 : 0;
        return sameSide ? order : -order;
    }
}
