/*
 * Orders arcs by the rank that a ChildOrdering stores for their target nodes, from lower to higher
 * rank.
 */
package app.layout.tree;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.Node;
import app.config.ArraySorter;

class LayerComparator implements Comparator {
    private final ChildOrdering ordering;

    LayerComparator(ChildOrdering c) {
        this.ordering = c;
    }

    /**
     * When ranks tie, as 2.0 against 2.0, the order falls back to ArraySorter.compare on the two
     * targets' indices.
     */
    public int compare(Object o, Object y) {
        Node nt = ((Arc) o).target();
        Node nt2 = ((Arc) y).target();
        final double d = ordering.getData(nt).rank;
        final double d2 = ordering.getData(nt2).rank;
        if (d > d2) {
            return 1;
        } else if (d < d2) {
            return -1;
        } else {
            return ArraySorter.compare(ordering.getData(nt).index(), ordering.getData(nt2).index());
        }
    }
}
