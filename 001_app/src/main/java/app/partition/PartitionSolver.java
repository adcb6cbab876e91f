package app.partition;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.Slot;
import app.config.MinQueue;
import java.util.ArrayList;
import java.util.List;

////////////////////////////////////////////////////////////////////////////////
///
///  class PartitionSolver
///
///  This class takes a graph, a level for every node and a weight for every
///  arc, and shifts the levels until a tree of tight arcs (level difference
///  equal to the arc's weight) covers all nodes, or until the time limit is
///  reached.  The levels are held in an int[] parameter that is passed to
///  the solve() method.
///
////////////////////////////////////////////////////////////////////////////////
class PartitionSolver {
    private Bundle        bundle;   // ->nodes currently in the tree
    private Slot[]        nodes;    // ->node index -> its slot in 'bundle', or null
    /**
     * Holds Node entries for finished nodes and Integer entries for shift deltas; the final pass
     * tells the two apart by their type.
     */
    private List          stack;    // ->finished nodes and shift deltas, in order of addition
    private int           count;    // the number of nodes pushed on 'stack'
    private int[]         levels;   // (node -> current level) for all nodes
    private int[]         weights;  // (arc -> weight) mapping
    /**
     * Comparing a stamp with the epoch shows whether a node is already queued, so the queue need
     * not be searched for duplicates.
     */
    private int[]         stamps;   // (node -> epoch at which it was queued) for all nodes
    private int           epoch;    // current epoch index to stamp queued nodes with
    private MinQueue      queue;    // ->node queue used for expansions & propagations

    public PartitionSolver()
    {
    }
//
// Purpose: Grow the tight tree until it holds every node or 'limit'
//          milliseconds have passed, then shift the levels so that the
//          lowest one is zero.  Returns the number of levels used.
//
    public int solve( Graph graph , int[] levels , int[] weights , long limit )
    {
        boolean C = Flags.enabled;
        long start = System.currentTimeMillis();
        Flags flag = Flags.of(graph);
        this.nodes = new Slot[graph.nodeCount()];
        this.bundle = new Bundle();
        this.levels = levels;
        this.weights = weights;
        this.stamps = new int[graph.nodeCount()];
        this.epoch = 0;
        this.queue = new MinQueue(nodes.length);
        this.stack = new ArrayList( graph.nodeCount() * 2 );
        this.count = 0;
        Node first = graph.firstNode();
        int index = first.getIndex();
        // The first node seeds the tree, so the graph must hold at least one node.
        this.queue.add( first );
        this.nodes[ index ] = this.bundle.prepend( first );
        int ii;
//
// Alternate between pulling in tight neighbours and shifting the tree.
//
        while( true )
        {
            if( !queue.isEmpty() ) {
                long time = System.currentTimeMillis( ) - start;
                // Three-way comparison of elapsed time with the limit: -1 means time remains, and
                // 0 or 1 means the limit is reached and the loop stops.
                ii = (time) < (limit) ? -1 : (time) == (limit) ? 0 : 1;

                if (C) break;

                if (ii < 0) {
                    flag.reset( );
                    propagate( );

                    // Tree nodes plus finished nodes equal to the node count means every node is
                    // covered, so no further shift is needed.
                    if (bundle.size( ) + count >= graph.nodeCount( ))
                        continue;

                    expand( );

                    if (!C) continue;
                }
            }

            ii = 0;
            break;
        }
//
// Walk the stack backwards and add to every node the shifts made after it left the tree.
//
        int off = ii;
        // Walking backwards accumulates in off the deltas added after each node was pushed, since
        // a finished node missed every later shift of the tree.
        int min = this.stack.size( ) - 1;   // stack position first, lowest level afterwards
        int isDelta;

        while( true )
        {
            if( min >= 0 ) {
                Object obj = this.stack.get( min );
                isDelta = obj instanceof Integer ? 1 : 0;

                if (C) break;

                if( isDelta != 0 ) {
                    off += ((Integer)obj).intValue();

                    if (C)  this.levels[((Node)obj).getIndex()] += off;
                } else {
                    this.levels[((Node)obj).getIndex()] += off;
                }

                min--;

                continue;
            }

            // MAX_VALUE starts the search for the lowest level in the next loop.
            min = Integer.MAX_VALUE;
            isDelta = 0;
            break;
        }

        int max = isDelta;
        int i = this.levels.length - 1;

        while( true )
        {
            if( i >= 0 ) {
                min = Math.min( min , this.levels[ i ] );
                max = Math.max( max , this.levels[ i ] );
                i--;

                if (C) break;

                continue;
            }

            i = levels.length - 1;
            break;
        }

        while( true )
        {
            if( i >= 0 ) {
                // Shifts every level so the lowest becomes zero; for example levels 3, 5 and 4
                // become 0, 2 and 1.
                levels[ i ] -= min;
                i--;

                if (C) break;

                continue;
            }

            // Drops the references so the caller's arrays and the working structures are not kept
            // alive after solve returns.
            this.nodes = null;
            this.bundle = null;
            this.stack = null;
            this.weights = null;
            this.queue = null;
            this.levels = null;
            break;
        }

        // Number of distinct level values spanned; for example min 0 and max 2 give 3.
        return max - min + 1;
    }

    public int solve(Graph graph, int[] res, int[] weights)
    {
        // With no time limit, solving runs until every node is in the tree or on the stack.
        return solve(graph, res, weights, Long.MAX_VALUE);
    }
//
// Purpose: Find the smallest slack among the arcs leaving the tree, shift
//          the levels of the tree by it, and add the nodes at the far end
//          of the arcs with that slack.  Tree nodes whose neighbours are all
//          in the tree are moved onto the stack.
//
    private void expand( )
    {
        boolean C = Flags.enabled;
        this.epoch++;
        int delta = Integer.MAX_VALUE;
        boolean isIn = true;

        for( Slot slot = this.bundle.firstSlot( ); slot != null; ) {
            Node node = (Node)slot.getValue( );
            boolean isUp = true;

            if (C) {
                isIn = false;
                break;
            }

            Slot value;

            block0: {
                for( Arc arc = node.getFirstIn( ); arc != null; arc = arc.nextIn( ) ) {
                    Node nt = arc.getSource( );
                    value = this.nodes[ nt.getIndex( ) ];

                    if (C) break block0;

                    if( value == null ) {
                        isUp = false;

                        // Slack of an incoming arc from outside the tree; only positive slack can
                        // be closed by shifting the tree.
                        int val = this.levels[ node.getIndex( ) ] - this.levels[ nt.getIndex( ) ] - this.weights[ arc.getIndex( ) ];

                        if( val > 0 ) {
                            if( val < delta ) {
                                delta = val;
                                // A smaller slack discards the nodes queued for the previous
                                // minimum, and the new epoch invalidates their stamps.
                                this.queue.clear( );
                                this.epoch++;
                                this.queue.push( nt );
                                this.stamps[ nt.getIndex( ) ] = this.epoch;
                                // isIn records that the minimum slack lies on an incoming arc,
                                // which decides the sign of the shift.
                                isIn = true;
                            } else if( isIn && val == delta && this.stamps[ nt.getIndex( ) ] < this.epoch ) {
                                this.queue.push( nt );
                                this.stamps[ nt.getIndex( ) ] = this.epoch;
                            }
                        }
                    }
                }

                for( Arc arc = node.getFirstOut( ); arc != null; arc = arc.nextOut( ) ) {
                    Node nt = arc.getTarget( );
                    value = this.nodes[ nt.getIndex( ) ];

                    if (C) break block0;

                    if( value == null ) {
                        isUp = false;

                        int val = this.levels[ nt.getIndex( ) ] - this.levels[ node.getIndex( ) ] - this.weights[ arc.getIndex( ) ];

                        if( val > 0 ) {
                            if( val < delta ) {
                                delta = val;
                                this.queue.clear( );
                                this.epoch++;
                                this.queue.push( nt );
                                this.stamps[ nt.getIndex( ) ] = this.epoch;
                                isIn = false;
                            } else if( !isIn && val == delta && this.stamps[ nt.getIndex( ) ] < this.epoch ) {
                                this.queue.push( nt );
                                this.stamps[ nt.getIndex( ) ] = this.epoch;
                            }
                        }
                    }
                }

                // A node with no neighbour outside the tree can no longer gain tight arcs, so it
                // moves to the stack.
                if( isUp ) {
                    this.stack.add( node );
                    this.count++;
                    this.bundle.removeSlot( this.nodes[ node.getIndex( ) ] );
                }

                value = slot.succ( );
            }

            slot = value;
        }

        // The tree moves down for an incoming arc and up for an outgoing one, making the chosen
        // arcs tight.
        delta = isIn ? -delta : delta;
        // The delta is recorded after the nodes already finished, so the final pass can apply it
        // to them as well.
        this.stack.add( new Integer( delta ) );
        Slot start = this.bundle.firstSlot( );

        for( Slot slot = start; slot != null && !C; slot = slot.succ( ) )
            this.levels[ ((Node)slot.getValue( ) ).getIndex( ) ] += delta;

        for( int n = this.queue.size( ); n > 0; n-- ) {
            Node node = (Node)this.queue.pop( );
            this.nodes[ node.getIndex( ) ] = this.bundle.prepend( node );
            // Pop then push again adds each node to the tree while keeping it queued, so the next
            // propagate starts from it.
            this.queue.push( node );

            if (C) break;
        }
    }
//
// Purpose: Add to the tree the neighbours of queued nodes that are joined by
//          tight arcs.  A node with no loose arc to a node outside the tree
//          is moved onto the stack.
//
    private void propagate() 
    {
        boolean C = Flags.enabled;

        block0: while( !this.queue.isEmpty() )
        {
            boolean bol = true;
            Object obj = this.queue.pop();

            block1: while( true )
            {
                Node node = (Node)obj;
                int i = node.getIndex();

                block2: {
                    for( Arc arc = node.getFirstOut( ); arc != null; arc = arc.nextOut( ) ) {
                        Node nt = arc.getTarget( );
                        obj = this.nodes[ nt.getIndex( ) ];

                        if (C) break block2;

                        if( obj == null ) {
                            // Zero slack means the arc is tight, so its far node joins the tree
                            // without a shift.
                            if( this.levels[ nt.getIndex( ) ] - this.levels[ i ] - this.weights[ arc.getIndex( ) ] == 0 ) {
                                this.queue.push( nt );
                                this.nodes[ nt.getIndex( ) ] = this.bundle.prepend( nt );

                                if (C) bol = false;
                            } else {
                                // Any loose arc to an outside node keeps this node in the tree for
                                // later expansion.
                                bol = false;
                            }
                        }
                    }

                    for( Arc arc = node.getFirstIn( ); arc != null; arc = arc.nextIn( ) ) {
                        Node nt = arc.getSource( );
                        obj = this.nodes[ nt.getIndex( ) ];

                        if (C) continue block1;

                        if( obj == null ) {
                            if( this.levels[ i ] - this.levels[ nt.getIndex( ) ] - this.weights[ arc.getIndex( ) ] == 0 ) {
                                this.queue.push( nt );
                                this.nodes[ nt.getIndex( ) ] = this.bundle.prepend( nt );

                                if (C) bol = false;
                            } else {
                                bol = false;
                            }
                        }
                    }

                    if( bol ) {
                        this.stack.add( node );
                        this.count++;
                        this.bundle.removeSlot( this.nodes[ i ] );

                        if (C) return;
                    }

                    continue block0;
                }
            }
        }
    }
}
