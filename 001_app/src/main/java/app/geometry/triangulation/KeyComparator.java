/*
 * Orders EdgeRecord keys by their segment field, handing each comparison to the parameter
 * comparator taken from the triangulator's predicates.
 */
package app.geometry.triangulation;

import java.util.Comparator;

import app.config.Tagged;

class KeyComparator implements Comparator, Tagged
{
    Comparator delegate;
    private final DelaunayTriangulator triangulator;

    KeyComparator(DelaunayTriangulator delaunayTriangulator)
    {
        triangulator = delaunayTriangulator;
        // The delegate is fetched once here and reused for every compare call.
        delegate = DelaunayTriangulator.predicatesOf(triangulator).parameterComparator();
    }

    public int compare(Object aKey, Object bKey)
    {
        // Identical references return 0 before any cast, so the delegate never sees the same key
        // twice.
        if (aKey == bKey)
        {
            return 0;
        }
        // Reversed order: b's segment is compared against a's
        return delegate.compare(((EdgeRecord)bKey).segment, ((EdgeRecord)aKey).segment);
    }
}
