package app.layout3;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.Node;

/**
 * Orders arcs by the rank of their node opposite to the lookup node,
 * highest rank first.
 */

public class RankComparator implements Comparator {
    private Node lookup;
    public void setNode(Node lookup) {
        setLookup(lookup);
    }

    public void setLookup(Node lookup) {
        this.lookup=lookup;
    }

    private int[] r;
    public void setRanks(int[] r) {
        this.r=r;
    }
    public int compare(Object o1, Object o2) {
        Arc a1=(Arc)o1;
        Arc a2=(Arc)o2;
        Node v1=a1.opposite(lookup);
        Node v2=a2.opposite(lookup);
        // Lookup and ranks must both be set first, and the ranks array is indexed by node index,
        // so it must cover every opposite node.
        int r1=r[v1.getIndex()];
        int r2=r[v2.getIndex()];
        // The result is reversed so that higher ranks sort first.
        if (r1<r2) return 1;
        if (r1>r2) return -1;
        return 0;
    }
}
