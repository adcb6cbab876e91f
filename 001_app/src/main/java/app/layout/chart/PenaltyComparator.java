/*
 * Sorts arcs by the penalty stored at their index, highest first, because the second arc's penalty
 * is passed first to ArraySorter; every arc index must lie inside the penalty array.
 */
package app.layout.chart;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

class PenaltyComparator implements Comparator
{
    private final RoutingFlags routingFlags;
    private final int[] penalty;

    PenaltyComparator(RoutingFlags routingFlags, int[] penalty)
    {
        this.routingFlags = routingFlags;
        this.penalty = penalty;
    }

    @Override
    public int compare(Object first, Object second)
    {
        Arc arc = (Arc)first;
        Arc arc2 = (Arc)second;
        return ArraySorter.compare(this.penalty[arc2.getIndex()], this.penalty[arc.getIndex()]);
    }
}
