/*
 * Orders EdgeRecord keys around a source point. The sign of the source's orientation against the
 * second key's edge decides, and a zero result falls back to KeyComparator's reversed segment
 * comparison. The source is null until setSource is called.
 */
package app.geometry.triangulation;

import java.util.Comparator;

import app.config.Tagged;
import app.geometry.Point2;

class RankComparator implements Comparator, Tagged
{
    Point2 source;
    Comparator fallback;
    private final DelaunayTriangulator triangulator;

    RankComparator(DelaunayTriangulator delaunayTriangulator)
    {
        triangulator = delaunayTriangulator;
        fallback = new KeyComparator(triangulator);
    }

    /**
     * The source is kept across compare calls, so it must be set before sorting against a new
     * point.
     */
    void setSource(Point2 sourcePoint)
    {
        source = sourcePoint;
    }

    public int compare(Object aKey, Object bKey)
    {
        // Orientation of the source point relative to the second edge
        int triangleTest = DelaunayTriangulator.predicatesOf(triangulator).orientation(
            ((EdgeRecord)bKey).start,
            ((EdgeRecord)bKey).end,
            source);
        if (triangleTest != 0)
        {
            // The sign is negated, so an orientation of 1 yields -1 and aKey sorts first.
            return -triangleTest;
        }
        return fallback.compare(aKey, bKey);
    }
}
