package app.layout.orthogonal.partition;

import java.util.ArrayList;

import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.Arc;
import app.graph.Node;
import app.graph.Bundle;
import app.layout3.OrderTracker;

/**
 * This class extends OrderTracker to skip candidate nodes that still
 * have marked incoming edges (as indicated by edge marks) from nodes
 * that have not been selected yet.
 */
public class NodeOrderSelector extends OrderTracker
{
    protected Attributes edgeMarks;

    protected int[] nodeCounts;

    // ≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈
    //                                                Method "initialize"
    // ≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈

    /**
      * Adds count arrays for the nodes.
      *
      * @param graph
      *   The graph in which the ordering should be done.
    */
    public void initialize( Graph graph )
    {
        super.initialize( graph );

        // There is one counter per node index, sized at this point, so initialize must run before
        // countMarkedEdges or takeNextNode.
        nodeCounts = new int[ graph.getNodeCount() ];
    }

    // ≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈
    //                                               Method "setEdgeMarks"
    // ≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈

    /**
      * This method stores the given edge mark map for later use.
    */
    public void setEdgeMarks( Attributes edgeMarks )
    {
        this.edgeMarks = edgeMarks;
    }

    // ≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈
    //                                              Method "countMarkedEdges"
    // ≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈

    /**
      * For each node, this method counts the number of incoming edges that
      * carry the mark 1.
      *
      * @see #setEdgeMarks
      * @see #edgeMarks
    */
    protected void countMarkedEdges()
    {
        super.countMarkedEdges();

         int index;

        // Counts are reset first so that repeated calls recount instead of adding to the old
        // values.
        for( index = 0; index < graph.nodeCount(); index++ )
            nodeCounts[ index ] = 0;

        for( ArcIterator arcs = graph.newArcIterator(); arcs.hasCurrent(); arcs.next() )
        {
            Arc arc = arcs.getNode();

            // Only mark value 1 counts, and a marked arc blocks its target node, never its source.
            if( edgeMarks.getInt( arc ) == 1 )
                nodeCounts[ arc.getTarget().getIndex() ]++;
        }
    }

    // ≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈
    //                                        Method "selectMinimumCandidates"
    // ≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈

    /**
      * Skips the candidates that still have counted marked edges.
      * From the remaining possibilities (if any) select only the ones
      * with minimum number of connections to not-yet-visited nodes. The
      * result is placed in the <VAR>minimumCandidates</VAR> parameter.
      *
      * @param candidates
      *   The candidate nodes.
      * @param minimumCandidates
      *   Here, the result of the method is stored.
    */
    protected void selectMinimumCandidates( ArrayList candidates,
        ArrayList minimumCandidates )
    {
        minimumCandidates.clear();

        int minimumDegree = Integer.MAX_VALUE;

        for( int index = 0; index < candidates.size(); index++ )
        {
            Node node = (Node)candidates.get( index );

            int degree = degrees[ node.getIndex() ];

            // Blocked nodes are skipped before the degree test, so they never lower minimumDegree;
            // if every candidate is blocked the result stays empty.
            if( nodeCounts[ node.getIndex() ] > 0 )
                continue;

            // A smaller degree discards earlier ties, and the equality test below then adds this
            // node as the first of the new list; for degrees 3, 2, 2 both degree-2 nodes are kept.
            if( degree < minimumDegree )
            {
               minimumDegree = degree;
               minimumCandidates.clear();
            }

            if( degree == minimumDegree )
               minimumCandidates.add( node );
        }
    }

    // ≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈
    //                                               Method "takeNextNode"
    // ≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈≈

    /**
      * This method takes the next node from the candidates, appends it to
      * the order and updates the count of the incident edges of the opposite
      * endpoints of its edges.
      *
      * @param allNodes
      *   List<Node>
      *     Nodes that have not yet been selected for the order.
      * @param candidates
      *   List<Node>
      *     Nodes that have not been visited yet, but are incident with
      *   one of the already selected nodes.
      * @param nextCandidates
      *   List<Node>
      *     Here, the unvisited neighbours of the selected node are stored.
      * @param nodeOrder
      *   List<Node>
      *     In this parameter, the result is stored.
    */
    public void takeNextNode( ArrayList allNodes, ArrayList candidates,
        ArrayList nextCandidates, Bundle nodeOrder )
    {
        Node next = preferMinimum ?
           selectCandidate( candidates ) : (Node)candidates.get( 0 );
        // The chosen node may be missing from allNodes, and then nothing is removed.
        int position = allNodes.indexOf( next );

        if( position >= 0 )
            allNodes.remove( position );

        nodeOrder.add( next );
        nextCandidates.clear();
        // Setting visited before the loop means a loop arc from next back to itself is skipped.
        visited[ next.getIndex() ] = true;

        for( ArcIterator marks = next.newLinkedCursor();
           marks.hasCurrent(); marks.next() )
        {
            Arc arc = marks.getNode();
            Node opposite = arc.opposite( next );

            int index = opposite.getIndex();

            // Already selected neighbours keep their counts and degrees unchanged and are not
            // offered again.
            if( visited[ index ] )
                continue;

            // A marked arc to an unselected neighbour lowers its blocking count, which can make it
            // eligible in selectMinimumCandidates.
            if( edgeMarks.getInt( arc ) == 1 )
                nodeCounts[ index ]--;

            degrees[ index ]--;

            // A neighbour joined by several arcs is added once per arc, so nextCandidates can hold
            // duplicates.
            nextCandidates.add( opposite );
        }
    }
}
