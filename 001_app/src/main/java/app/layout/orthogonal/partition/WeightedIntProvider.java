/*
 * An int filter that gives 1 for an object flagged in flagSource. Any other object is read as an
 * arc and gets 10 plus its embedding cost, so cost 3 gives 13.
 */
package app.layout.orthogonal.partition;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.layout3.OrthogonalEmbedding;

class WeightedIntProvider extends AbstractFilter
{
    private final CapacityMap flagSource;
    private final OrthogonalEmbedding layout;

    public WeightedIntProvider( CapacityMap flagSource, OrthogonalEmbedding layout )
    {
        this.flagSource = flagSource;
        this.layout = layout;
    }

    public int getInt( Object obj )
    {
        if ( flagSource.getBool( obj ) )
            return 1;
        else
            return 10 + layout.getCost( (Arc)obj );
    }
}
