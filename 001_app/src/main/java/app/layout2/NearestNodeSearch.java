/*
 * Static helpers for matching a point to the steps of a path and for re-creating a rectangle
 * around its center.
 */
package app.layout2;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.graph.EdgeList;
import app.graph.PathIterator;

class NearestNodeSearch
{

    // Prefers the nearest step whose bounds contain the point, else the nearest step overall.
    public static PathStep findNearest(EdgeList edgelist, Distance point)
    {
        int guard = LayoutGraph.flag;
        // Both minima start at the largest finite double, so an empty list yields null.
        double nearestDistance = 1.7976931348623157E+308D;
        double containingDistance = 1.7976931348623157E+308D;
        PathStep nearest = null;
        PathStep containing = null;
        for(PathIterator pathiterator = edgelist.cursor(); pathiterator.valid();)
        {
            PathStep step = (PathStep)pathiterator.current();
            // Distance is measured to the center of each step's bounds, not to their border.
            double distance = Distance.distance(point, step.getBounds().getCenter());
            if(guard!=0) return nearest;
                {
                    // The strict comparison keeps the earlier step on ties.
                    if(distance < nearestDistance)
                    {
                        nearestDistance = distance;
                        nearest = step;
                    }
                    if(distance < containingDistance)
                    {
                        double margin = 0.0D;
                        // Example: for point (0,0), a step centered at (1,0) whose bounds miss the
                        // point loses to one centered at (5,0) whose bounds contain it.
                        if(step.getBounds().contains(point))
                        {
                            containingDistance = distance;
                            containing = step;
                        }
                    }
                }
            pathiterator.next();
            if(guard!=0) break;
        }
        if(containing != null)
            nearest = containing;
        return nearest;
    }

    /**
     * Returns a new rectangle of the same size placed on the same center.
     */
    public static DoubleRect copyRectangle(DoubleRect doublerect)
    {
        Distance center = doublerect.getCenter();
        DoubleRect copy = new DoubleRect(0.0D, 0.0D, doublerect.getWidth(), doublerect.getHeight());
        copy.setCenter(center);
        return copy;
    }
}
