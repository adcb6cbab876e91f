/*
 * Orders arcs by the vertical center of their source nodes in the given LayoutGraph, compared with
 * ArraySorter.compare; arguments that are not Arc instances make the casts throw
 * ClassCastException.
 */
package solver.pair;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.config.ArraySorter;

class SourceOrderComparator implements Comparator
{
    private final LayoutGraph graph;
    private final SolverConstants owner;


    SourceOrderComparator( final SolverConstants dip, final LayoutGraph graph )
    {
        owner = dip;
        this.graph = graph;
    }


    public int compare( final Object o1, final Object o2 )
    {
        // Each arc is reduced to its source node before comparing.
        final Node node1 = ( (Arc) o1 ).getSource();
        final Node node2 = ( (Arc) o2 ).getSource();
        return ArraySorter.compare( graph.getCenterY( node1 ), graph.getCenterY( node2 ) );
    }
}
