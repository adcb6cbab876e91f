/*
 * Wraps a pair of node indices so edges can be compared and hashed by value; instances come only
 * from ordered.
 */
package app.partition;

import app.graph.Node;

// Immutable key for an edge between two node indices
class EdgeKey {
    private final int low;
    private final int high;

    private EdgeKey(final int node1, final int node2) {
        this.low = node1;
        this.high = node2;
    }
    
    /**
     * Unless unordered is set, swaps so low is the smaller index: nodes 5 and 2 give low 2, high
     * 5, hash 31*2+5=67.
     */
    static EdgeKey ordered(final Node a, final Node b, final boolean unordered) {
    	int ni = a.getIndex();
    	int nj = b.getIndex();
        return (!unordered && ni >= nj) ? 
                new EdgeKey(nj, ni) : 
                	new EdgeKey(ni, nj);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final EdgeKey e = (EdgeKey) o;
        if (this.low != e.low) return false;
        if (this.high != e.high) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return 31 * this.low + this.high;
    }
}
