/*
 * Orders arcs by the integer that rowProvider holds for each arc's target node, lower rows first;
 * arcs whose targets share a row compare as equal.
 */
package app.layout.tree;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import java.util.Comparator;

class RowComparator implements Comparator {
    private final Attributes rowProvider;
    private final Axis axis;

    RowComparator(Axis axis, Attributes rowProvider) {
        this.axis = axis;
        this.rowProvider = rowProvider;
    }

    public int compare(Object o1, Object o2) {
        Arc a1 = (Arc) o1;
        Arc a2 = (Arc) o2;

        Node c1 = a1.getTarget();
        Node c2 = a2.getTarget();

        int r1 = rowProvider.getInt(c1);
        int r2 = rowProvider.getInt(c2);
        // Comparing instead of subtracting keeps extreme row values from overflowing.
        if (r1 == r2)
            return 0;
        return r1 < r2 ? -1 : 1;
    }
}
