package app.layout.tree;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.Node;

/**
 * Orders arcs by the owner's coordinate value (the angle) of their targets. Both arguments must be Arcs,
 * otherwise the cast throws ClassCastException.
 */
class NodeCoordinateComparator implements Comparator
{
    private final RadialLayoutBase owner;

    NodeCoordinateComparator( RadialLayoutBase owner )
    {
        this.owner = owner;
    }

    @Override
    public int compare( Object first, Object second )
    {
        Node firstTarget = ( (Arc) first ).getTarget();
        Node secondTarget = ( (Arc) second ).getTarget();
        return ArraySorter.compare( this.owner.getCoordinate( firstTarget ).y,
            this.owner.getCoordinate( secondTarget ).y );
    }
}
