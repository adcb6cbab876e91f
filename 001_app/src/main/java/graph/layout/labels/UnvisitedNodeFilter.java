/*
 * Answers node queries against a shared map of visited nodes: getBool accepts nodes without an
 * entry, and getInt counts neighbours that have one.
 */
package graph.layout.labels;

import app.config.AbstractFilter;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

final class UnvisitedNodeFilter extends AbstractFilter
{
    /**
     * Kept by reference, so entries the owner adds later change both answers.
     */
    IntMap visited;


    UnvisitedNodeFilter( IntMap visited )
    {
        this.visited = visited;
    }


    // number of neighbours that already have an entry in the map
    public int getInt( Object v )
    {
        int d = 0;
        for ( NodeIterator nc = ( ( Node ) v ).newNodeEdgeCursor( ); nc.hasCurrent( ); nc.next( ) )
        {
            if ( visited.get( nc.getFirst( ) ) != null )
            {
                d++;
            }
        }

        return d;
    }


    public boolean getBool( Object v )
    {
        return visited.get( ( Node ) v ) == null;
    }

}
