/*
 * Handles pairs of Dijkstra paths: unless both paths have a source, it calls takeNextCount on each
 * of the two. The visitor passed to the package constructor is discarded.
 */
package app.layout.chart;

import app.geom.PairListener;

class PathPairCleaner implements PairListener
{
    PathPairCleaner(ComponentLengthVisitor visitor)
    {
        this();
    }

    private PathPairCleaner()
    {
    }

    @Override
    public void accept(Object first, Object second)
    {
        DijkstraPath dijkstraPath = (DijkstraPath)first;
        DijkstraPath dijkstraPath2 = (DijkstraPath)second;
        if (dijkstraPath.hasSource() && dijkstraPath2.hasSource()) return;
        DijkstraPath.takeNextCount(dijkstraPath);
        DijkstraPath.takeNextCount(dijkstraPath2);
    }
}
