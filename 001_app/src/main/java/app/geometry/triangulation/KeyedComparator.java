/*
 * Orders arbitrary objects by mapping each one through a CapacityMap to its EdgeRecord key. The
 * keys are compared on their segments with a KeyComparator, and ties are broken by reversed edge
 * index. Both objects must map to EdgeRecord values, or the casts fail.
 */
package app.geometry.triangulation;

import java.util.Comparator;

import app.config.ArraySorter;
import app.config.Tagged;
import app.graph.CapacityMap;

class KeyedComparator implements Comparator, Tagged
{
    private CapacityMap keyGetter;
    private KeyComparator primary;
    private final DelaunayTriangulator triangulator;

    public KeyedComparator(DelaunayTriangulator delaunayTriangulator, CapacityMap capacityMap)
    {
        triangulator = delaunayTriangulator;
        keyGetter = capacityMap;
        primary = new KeyComparator(triangulator);
    }

    public int compare(Object a, Object b)
    {
        if (a == b)
        {
            return 0;
        }
        // A nonzero segment comparison decides the order: for example, a KeyComparator result of
        // -1 is returned unchanged without looking at indices.
        int delta = primary.compare(keyGetter.get(a), keyGetter.get(b));
        if (delta != 0)
        {
            return delta;
        }
        // Ties are broken by the edges' indices, in reverse order
        return ArraySorter.compare(
            ((EdgeRecord)keyGetter.get(b)).getIndex(),
            ((EdgeRecord)keyGetter.get(a)).getIndex());
    }
}
