/*
 * Orders arcs by the context's source-order entry at each arc's source node index, cast to int
 * before comparing, so arcs leaving the same source tie.
 */
package layout.balanced;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;

class GroupComparator implements Comparator {
    private final EdgeSortContext context;

    GroupComparator(final EdgeSortContext context) {
        super();
        this.context = context;
    }

    @Override
    public int compare(final Object a, final Object b) {
        return ArraySorter.compare((int) EdgeSortContext.sourceOrders(context)[((Arc) a).getSource().getIndex()],
                (int) EdgeSortContext.sourceOrders(context)[((Arc) b).getSource().getIndex()]);
    }
}
