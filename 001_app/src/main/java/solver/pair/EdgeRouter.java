/*
 * Builds, for each node of the context's graph, a list of routing strategies that split the
 * grouped edges around it into consecutive stretches. routeEdges first lets the context process
 * every unhandled edge that has a group key. It then picks a start edge for each node, records the
 * run boundaries with collectEdgeRun and walks the node's reverse cursor from boundary to
 * boundary. Each stretch fills one RoutingStrategy with the edges passed, a step count from
 * countEdgeSteps and a weight. setContext and setGroupCursor must both be called before
 * routeEdges, which reads graph, context and groupCursor and writes its result into the IntMap
 * passed in, keyed by node.
 */
package solver.pair;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import layout.orthogonal.flow.RoutingStrategy;
import app.layout.orthogonal.partition.EdgeChainLayout;
import app.sweep.LayoutContext;
import app.sweep.PortSide;

/**
 * Computes, for every node, the routing strategies of the group edges around it.
 */

public class EdgeRouter
{
    /**
     * Step counts produced by countEdgeSteps: NONE is the start value and stays when both port
     * sides are equal, and FOURTH replaces it when the stretch closes at the start edge.
     */
    protected final static int NONE = -1;
    protected final static int FIRST = 0;
    protected final static int SECOND = 1;
    protected final static int THIRD = 2;
    protected final static int FOURTH = 3;

    /**
     * Taken from the context in setContext, so it always belongs to that context.
     */
    protected Graph graph;
    protected LayoutContext context;
    /**
     * Supplies each node's first outgoing and first incoming edge, which routeEdges prefers as the
     * start of the walk.
     */
    protected EdgeChainLayout groupCursor;


    public void setContext( final LayoutContext context )
    {
        this.context = context;
        graph = context.getGraph();
    }


    public void setGroupCursor( final EdgeChainLayout cursor )
    {
        groupCursor = cursor;
    }


    public void routeEdges( final IntMap edgeStrategies )
    {
        // Copies all arcs into an array first, so the loop below runs over a fixed snapshot while
        // processEdge is called on the context.
        final Arc[] arcs = new Arc[graph.edgeCount()];
        int n = 0;
        for ( final ArcIterator c = graph.arcs(); c.hasCurrent(); c.next() )
            arcs[n++] = c.getNode();
        for ( int i = 0; i < arcs.length; i++ )
        {
            final Arc arc = arcs[i];
            // Edges the context already handled are skipped, and edges without a group key are
            // never passed to processEdge.
            if ( context.isHandled( arc ) )
            {
                continue;
            }
            if ( context.getGroupKey( arc ) != null )
            {
                context.processEdge( arc );
            }
        }
        for ( final NodeIterator nodes = graph.nodes(); nodes.hasCurrent(); nodes.next() )
        {
            final Node node = nodes.getFirst();
            // the edge at which the walk around the node starts
            Arc currentArc = null;

            final Arc firstOutgoing = groupCursor.getFirstOutgoing( node );
            final Arc firstIncoming = groupCursor.getFirstIncoming( node );
            // Start edge choice: the first outgoing edge, else the first incoming one; only a
            // group node with neither has its own edge list searched.
            if ( firstOutgoing != null )
            {
                currentArc = firstOutgoing;
            }
            else if ( firstIncoming != null )
            {
                currentArc = firstIncoming;
            }
            else if ( context.isGroupNode( node ) )
            {
                int foundUngrouped = 0;
                // Takes the first edge in reverse-cursor order that has a group key; edges without
                // one are passed over.
                final ArcIterator arcs2 = node.newReverseCursor();
                while ( arcs2.hasCurrent() )
                {
                    final Arc arc2 = arcs2.getNode();
                    if ( context.getGroupKey( arc2 ) == null )
                    {
                        foundUngrouped = 1;
                    }
                    else if ( currentArc == null )
                    {
                        currentArc = arcs2.getNode();
                    }
                    arcs2.next();
                }
            }
            // Created for every node, so a node without a start edge still receives an empty list.
            final EdgeList strategy = new EdgeList();

            if ( currentArc != null )
            {
                // Positions a fresh cursor on the start edge, which is where collectEdgeRun begins
                // its round.
                final ArcIterator cursor = node.newReverseCursor();
                skipEdge( cursor, currentArc );
                // The run list begins and ends with the start edge, so it has at least two entries
                // and the loop below runs once per consecutive pair.
                final ArcIterator edgeCursor = collectEdgeRun( cursor ).listCursor();
                Arc lastPosition = edgeCursor.getNode();
                edgeCursor.next();
                // Puts the cursor back on the start edge before the second walk.
                skipEdge( cursor, currentArc );
                Arc edge;
                int step;
                while ( edgeCursor.hasCurrent() )
                {
                    // edge and lastPosition are the two ends of the current stretch; the cursor is
                    // not moved past lastPosition, so the next strategy starts with that same
                    // edge.
                    edge = lastPosition;
                    lastPosition = edgeCursor.getNode();
                    final RoutingStrategy edgeStrategy = new RoutingStrategy();
                    edgeStrategy.append( cursor.getNode() );
                    // Appends every edge after the current one up to and including lastPosition.
                    // If the run list is just start, start, the walk goes all the way round, and
                    // countEdgeSteps(start, start, start) finds equal sides, keeps NONE and, since
                    // the target is the start edge, returns FOURTH, 3.
                    outer: while ( true )
                    {
                        cursor.advanceWrap();
                        edgeStrategy.append( cursor.getNode() );
                        if ( cursor.getNode() != lastPosition )
                        {
                            continue outer;
                        }
                        step = countEdgeSteps( edge, lastPosition, currentArc );
                        edgeStrategy.appendSteps( step );
                        break outer;
                    }
                    // Weight: 500 for a group node whose step count is 0, 0 for any other step
                    // count at a group node, and 5000 for a node that is not a group node.
                    if ( context.isGroupNode( node ) )
                    {
                        if ( step == 0 )
                        {
                            edgeStrategy.append( new Integer( 500 ) );
                        }
                        else
                        {
                            edgeStrategy.append( new Integer( 0 ) );
                        }
                    }
                    else
                    {
                        edgeStrategy.append( new Integer( 5000 ) );
                    }
                    strategy.add( edgeStrategy );
                    edgeCursor.next();
                }
            }
            edgeStrategies.set( node, strategy );
        }
    }


    /**
     * Walks once around the cursor, starting at its current edge, and collects the first and last
     * edge of every run of consecutive edges sharing a group key. The result begins and ends with
     * the start edge.
     */
    private NodeList collectEdgeRun( final ArcIterator iter )
    {
        final NodeList list = new NodeList();
        final Arc startNode = iter.getNode();
        list.add( startNode );
        iter.advanceWrap();
        // lastTarget is the first edge of the current run and prior the last grouped edge seen;
        // both start at the start edge, whose group key must therefore be non-null.
        Arc lastTarget = startNode;
        Arc prior = startNode;
        while ( iter.getNode() != startNode )
        {
            final Arc targetNode = iter.getNode();
            final String key = context.getGroupKey( targetNode );
            // Edges without a group key are skipped without ending a run. With keys A1 A2 B1 B2 B3
            // C1 around the node, starting at A1, the list becomes A1 A2 B1 B3 C1 A1.
            if ( key != null )
            {
                if ( !context.getGroupKey( lastTarget ).equals( key ) )
                {
                    // A run of one edge adds that edge only once.
                    if ( prior != lastTarget )
                    {
                        list.add( prior );
                    }
                    list.add( targetNode );
                    lastTarget = targetNode;
                }
                prior = targetNode;
            }
            iter.advanceWrap();
        }
        // Closes the last run before the start edge is appended again.
        if ( prior != lastTarget )
        {
            list.add( prior );
        }
        list.add( startNode );
        return list;
    }


    /**
     * Advances the cursor with wrapping until it stands on edge, checking each position at most
     * once; after a full round without a match it throws IllegalArgumentException, with the cursor
     * back where it began.
     */
    private void skipEdge( final ArcIterator cursor, final Arc edge )
    {
        final Arc startNode = cursor.getNode();
        do
        {
            if ( cursor.getNode() == edge )
            {
                return;
            }
            cursor.advanceWrap();
        }
        while ( cursor.getNode() != startNode );
        throw new IllegalArgumentException( "edge is not in ArcIterator" );
    }


    /**
     * Counts the getParent steps that bring the target's port side up to the source's side, minus
     * one: a direct parent gives 0, a grandparent 1. Equal sides give NONE, -1, unless the target
     * is the start edge, which gives FOURTH, 3. The source side must be reachable from the target
     * side through getParent.
     */
    private int countEdgeSteps( final Arc source, final Arc target, final Arc original )
    {
        PortSide leftPort = context.getPortSide( source );
        PortSide rightPort = context.getPortSide( target );

        int counter = NONE;
        while ( leftPort != rightPort )
        {
            rightPort = rightPort.getParent();
            counter++ ;
        }
        if ( counter == NONE && target == original )
        {
            counter = FOURTH;
        }
        return counter;
    }

}
