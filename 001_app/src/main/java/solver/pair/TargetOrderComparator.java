/*
 * Orders arcs by the horizontal center of their source nodes in the given LayoutGraph, compared
 * with ArraySorter.compare; arguments that are not Arc instances make the casts throw
 * ClassCastException.
 */
package solver.pair;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.config.ArraySorter;

class TargetOrderComparator implements Comparator
{
    private final LayoutGraph graph;
    private final SolverConstants owner;


    TargetOrderComparator( final SolverConstants dip, final LayoutGraph graph )
    {
        owner = dip;
        this.graph = graph;
    }


    public int compare( final Object o1, final Object o2 )
    {
        // Both arcs are reduced to their source nodes, as in the vertical comparator; only the
        // axis differs.
        final Node node1 = ( (Arc) o1 ).getSource();
        final Node node2 = ( (Arc) o2 ).getSource();
        return ArraySorter.compare( graph.getCenterX( node1 ), graph.getCenterX( node2 ) );
    }
}
