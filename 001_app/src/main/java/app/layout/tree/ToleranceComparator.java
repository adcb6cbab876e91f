/*
 * Orders arcs by the weights that the ChildOrdering's weight map holds for their target nodes, and
 * uses target indices to order weights that lie close together.
 */
package app.layout.tree;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.Node;
import app.config.ArraySorter;
import app.util.SortOrder;

class ToleranceComparator implements Comparator, SortOrder {
    private final ChildOrdering ordering;

    ToleranceComparator(ChildOrdering c) {
        this.ordering = c;
    }

    /**
     * Weights exactly 1000 apart also tie: 1500 against 500 fails 1500 > 1500, so the index
     * decides, while 1600 against 500 returns 1.
     */
    public int compare(Object o, Object y) {
        Node nt = ((Arc) o).target();
        Node nt2 = ((Arc) y).target();
        final double d = ChildOrdering.weightsOf(ordering).getDouble(nt);
        final double d2 = ChildOrdering.weightsOf(ordering).getDouble(nt2);

        //weights closer than 1000 count as equal
        if (d > d2 + 1000.0) {
            return 1;
        } else if (d + 1000.0 < d2) {
            return -1;
        } else {
            return ArraySorter.compare(ordering.getData(nt).index(), ordering.getData(nt2).index());
        }

    }
}
