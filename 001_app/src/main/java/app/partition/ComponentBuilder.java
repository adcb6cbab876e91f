/*
 * Splits a graph's nodes into bundles by greedy selection. buildComponent queues every node keyed
 * by its degree, then polls nodes; each unmarked one joins the bundle and marks its neighbours, so
 * no node joins after a node whose edge cursor lists it. buildPartitions repeats this while the
 * graph is not empty, and between rounds a shared RouteBuilder deletes the chosen nodes' edges and
 * reduces the node list. It calls restoreAll once at the end and returns the bundles in build
 * order.
 */
package app.partition;

import app.config.IntMaps;
import app.config.RouteBuilder;
import collections.priority.DegreeCounter;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

////////////////////////////////////////////////////////////////////////////////
///
///  class ComponentBuilder
///
///  This class splits the nodes of a graph into bundles.
///
////////////////////////////////////////////////////////////////////////////////

public class   ComponentBuilder
{
    /**
     * No instances; both methods are static.
     */
    private ComponentBuilder() { }
//
// Purpose: Build bundles until the graph reports that it is done.
//
    public static Bundle[ ] buildPartitions( Graph graph )
    {
        // With Flags.enabled set, the loop stops after the first bundle; the notes below follow
        // the path with it cleared.
        boolean C = Flags.enabled;
        // Collects every bundle in build order and is what the method returns on either exit path.
        EdgeList pts = new EdgeList();
        RouteBuilder rb = new RouteBuilder( graph );
        EdgeList result;

        while( true )
        {
            // The loop ends only when isEmpty returns true, so the RouteBuilder calls must shrink
            // the graph each round; a graph that is empty on entry yields an empty array.
            if( !graph.isEmpty() ) {
                Bundle cb = buildComponent( graph );
                pts.add( cb );
                result = cb;

                if (C) break;

                NodeIterator wc = cb.newCursor( );

                while( true ) {
                    if( wc.hasNext( ) ) {
                        // Each bundle node's edges are handled before reduceNodeList runs and
                        // before the next bundle is built.
                        rb.deleteEdgesFrom( wc.node( ).newLinkedCursor( ) );
                        wc.advance( );

                        if (C) break;

                        continue;
                    }

                    rb.reduceNodeList( cb );
                    break;
                }

                if (!C) continue;
            }

            rb.restoreAll( );
            result = pts;
            break;
        }

        // The array is sized to the bundle count, so toArray fills it.
        return (Bundle[])result.toArray( new Bundle[ pts.size( ) ] );
    }
//
// Purpose: Scan the graph and output one bundle of nodes, taken in the
//          order given by a queue keyed by node degree.
//
    public static Bundle buildComponent( Graph graph )
    {
        boolean C = Flags.enabled;
        Bundle bundleComponent = new Bundle( );
        // Keys start at each node's degree and are lowered as neighbours get marked; poll order
        // decides which of two adjacent nodes enters the bundle.
        DegreeCounter terms = new DegreeCounter( graph );              // nodes keyed by degree
        NodeIterator cursor = graph.nodes( );

        while( cursor.hasNext( ) )
        {
            Node node = cursor.node( );
            terms.add( node, node.getDegree( ) );                // key each node by its degree
            cursor.advance( );

            if (C) break;
        }
//
// Visited flag for every node.
//
        IntMap marks = IntMaps.ofBooleans( new boolean[ graph.nodeCount( ) ] );

        // Both skipped and finished nodes come back here, so the queue's emptiness is checked
        // again.
        block0: while( true )
        {
            boolean empty = terms.isEmpty( );

            block1: while( !empty )
            {
                Node node = terms.poll( );

                // A marked node is already in this bundle or is a neighbour of one, so it is
                // dropped.
                if( marks.getBool( node ) ) continue block0;

                // Only polled unmarked nodes join; neighbours marked below never do.
                bundleComponent.add( node );

                block2: while( true )
                {
                    marks.setBool( node , true );
                    NodeIterator wc = node.newNodeEdgeCursor( );

                    while( true )
                    {
                        // First pass over the neighbours: each unmarked neighbour lowers the keys
                        // of its own unmarked neighbours.
                        boolean more = wc.hasNext( );

                        block3: while( true )
                        {
                            boolean bol = false;
                            int step;

                            if( more ) {
                                Node nt = wc.node( );
                                bol = marks.getBool( nt );

                                if (C) {
                                    step = 1;
                                } else {
                                    // lower the key of every unvisited neighbour of an unvisited neighbour
                                    if( !bol ) {
                                        NodeIterator lc2 = nt.newNodeEdgeCursor( );

                                        do {
                                            if( !lc2.hasNext( ) )
                                                break;

                                            Node nt2 = lc2.node( );
                                            more = marks.getBool( nt2 );

                                            if (C) continue block3;

                                            // Each lowering subtracts one and stops at zero.
                                            // Example: path a-b-c with keys 1, 2, 1; if a is
                                            // polled first, b is unmarked, so c drops from 1 to 0.
                                            if( !more )
                                                terms.changeLevel( nt2 , Math.max( 0, terms.getLevel( nt2 ) - 1 ) );

                                            lc2.advance( );
                                        } while( !C );
                                    }

                                    wc.advance( );

                                    if (!C) break;

                                    wc = node.newNodeEdgeCursor( );
                                    step = 0;
                                }
                            } else {
                                // The cursor is used up, so a fresh one starts the second pass
                                // over the same neighbours.
                                wc = node.newNodeEdgeCursor( );
                                step = 0;
                            }

                            // queue and mark every unvisited neighbour
                            while( true ) {
                                if( step != 0 ) {
                                    // No neighbours are left, so the next node is polled.
                                    if( !bol ) continue block0;

                                    Node nt = wc.node( );
                                    empty = marks.getBool( nt );

                                    if (C) continue block2;

                                    if (C) continue block1;

                                    // Unmarked neighbours get key zero and are marked, so they are
                                    // skipped when polled. In the example, b is marked, later
                                    // dropped, and c joins, which gives {a, c}.
                                    if( !empty ) {
                                        terms.changeLevel( nt , 0 );
                                        marks.setBool( nt , true );
                                    }

                                    wc.advance( );

                                    if (C) return bundleComponent;

                                    step = 0;
                                } else {
                                    bol = wc.hasNext( );
                                    step = 1;
                                }
                            }
                        }
                    }
                }
            }

            // Reached only once the queue is empty, so the bundle holds every node the scan
            // chose.
            return bundleComponent;
        }
    }
}
