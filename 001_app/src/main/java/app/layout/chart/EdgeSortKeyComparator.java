/*
 * Orders EdgeRecords by their source point's x, ascending. Target points and y are ignored, so
 * equal source x compares equal.
 */
package app.layout.chart;

import app.config.ArraySorter;
import java.util.Comparator;

class EdgeSortKeyComparator implements Comparator
{
    private final RoutingFlags owner;

    EdgeSortKeyComparator(RoutingFlags owner)
    {
        this.owner = owner;
    }

    @Override
    public int compare(Object objA1, Object objA2)
    {
        EdgeRecord a = (EdgeRecord) objA1;
        EdgeRecord b = (EdgeRecord) objA2;
        return ArraySorter.compare(a.sourcePoint.x, b.sourcePoint.x);
    }
}
