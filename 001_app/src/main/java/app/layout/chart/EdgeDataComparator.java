/*
 * Orders keys by the ActiveEdge each maps to in a CapacityMap: ascending position first, then
 * index as a tie-break.
 */
package app.layout.chart;

import app.config.ArraySorter;
import app.graph.CapacityMap;
import app.layout2.CoreLayouter;
import java.util.Comparator;

class EdgeDataComparator implements Comparator
{
    private final CapacityMap edgeDataMap;
    private final CoreLayouter owner;

    EdgeDataComparator(CoreLayouter owner, CapacityMap edgeDataMap)
    {
        this.owner = owner;
        this.edgeDataMap = edgeDataMap;
    }

    @Override
    public int compare(Object objA1, Object objA2)
    {
        ActiveEdge a = (ActiveEdge) edgeDataMap.get(objA1);
        ActiveEdge b = (ActiveEdge) edgeDataMap.get(objA2);
        int result = ArraySorter.compare(ActiveEdge.getPosition(a), ActiveEdge.getPosition(b));

        if (result != 0)
            return result;

        // b is passed before a, so ties sort by descending index: at equal positions, index 5
        // comes before index 2.
        return ArraySorter.compare(ActiveEdge.getIndex(b), ActiveEdge.getIndex(a));
    }

}
