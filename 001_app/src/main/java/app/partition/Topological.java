/*
 * Node-ordering entry points over a Graph: a Kahn-style acyclicity test that also numbers nodes,
 * DFS-based orderings delegated to DfsOrdering and DfsLowpointDecomposer, and converters between
 * order forms. An order appears either as an int array indexed by node.getIndex() holding each
 * node's position, or as a Bundle listing nodes in position order. nodesByIndex and storePositions
 * translate between those two forms, and the assign methods copy positions into an IntMap.
 */
package app.partition;

import app.config.MinQueue;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

public class Topological
{
    private Topological() {
    }

    /**
     * Fills indices and returns true only when every node got a position; on false, nodes that
     * never reached in-degree zero keep -1.
     */
    public static boolean isAcyclic( final Graph g, final int[] indices ) {
        return isAcyclicByKahn( g, indices );
    }

    public static Bundle topologicalSort( final Graph g ) {
        // Sized to nodeCapacity because the array is addressed by node index.
        final int[] indices = new int[g.nodeCapacity()];
        try {
            // A cycle throws IllegalArgumentException, so nodesByIndex only ever sees a complete
            // numbering here.
            if ( !isAcyclic( g, indices ) ) {
                throw new IllegalArgumentException( "Graph is not acyclic" );
            }
        }
        catch ( IllegalArgumentException ex ) {
            throw ex;
        }
        return nodesByIndex( g, indices );
    }

    public static void computeIndices( final Graph g, final int[] indices ) {
        // Both DFS variants pass null to DfsOrdering and let it fill the array or build the
        // Bundle.
        DfsOrdering.assignIndices( new DfsOrdering( null ), g, indices );
    }

    public static Bundle sortNodes( final Graph g ) {
        return DfsOrdering.collectOrder( new DfsOrdering( null ), g );
    }

    public static void fillIndices( final Graph g, final int[] indices ) {
        // Positions come from the Bundle order returned by decompose(); fillIndicesFrom starts the
        // decomposition at the given arc instead.
        storePositions( new DfsLowpointDecomposer( g ).decompose(), indices );
    }

    public static void fillIndicesFrom( final Graph g, final int[] indices, final Arc arc ) {
        storePositions( new DfsLowpointDecomposer( g ).decomposeFrom( arc ), indices );
    }

    public static Bundle buildOrder( final Graph g ) {
        return new DfsLowpointDecomposer( g ).decompose();
    }

    /**
     * Inverts a position array: the node with position p lands in slot p. indices must give each
     * node a distinct value in 0..nodeCount()-1; a repeated value overwrites a slot and leaves
     * another null, and -1 or a value of nodeCount() or more throws.
     */
    public static Bundle nodesByIndex( final Graph g, final int[] indices ) {
        final boolean flag = Flags.FLAG;
        final Node[] nodes = new Node[g.nodeCount()];
        for ( NodeIterator nodeIterator = g.nodeIterator(); nodeIterator.hasNext(); nodeIterator.advance() ) {
            final Node node = nodeIterator.node();
            nodes[indices[node.getIndex()]] = node;
            if ( flag ) {
                break;
            }
        }
        return new Bundle( nodes );
    }

    /**
     * Unlike nodesByIndex, indices is read by iteration count, so entry n belongs to the n-th node
     * the graph's iterator yields, not to node index n.
     */
    public static void assignIndexedValues( final Graph g, final int[] indices, final IntMap intMap ) {
        final boolean flag = Flags.FLAG;
        int n = 0;
        for ( NodeIterator nodeIterator = g.nodeIterator(); nodeIterator.hasNext(); nodeIterator.advance() ) {
            final Node node = nodeIterator.node();
            intMap.set( node, indices[n] );
            ++n;
            if ( flag ) {
                break;
            }
        }
    }

    /**
     * Gives each node its 0-based position in the Bundle, so the third node gets 2.
     */
    public static void assignPositions( final Bundle bundle, final IntMap intMap ) {
        final boolean flag = Flags.FLAG;
        int n = 0;
        final NodeIterator cursor = bundle.newCursor();
        while ( cursor.hasNext() ) {
            final Node node = cursor.node();
            intMap.set( node, n );
            ++n;
            if ( flag ) {
                break;
            }
            cursor.advance();
        }
    }

    /**
     * Same positions as assignPositions, written into an array slot per node index instead of an
     * IntMap.
     */
    private static void storePositions( final Bundle bundle, final int[] indices ) {
        final boolean flag = Flags.FLAG;
        int n = 0;
        final NodeIterator cursor = bundle.newCursor();
        while ( cursor.hasNext() ) {
            final Node node = cursor.node();
            indices[node.getIndex()] = n;
            ++n;
            if ( flag ) {
                break;
            }
            cursor.advance();
        }
    }

    // Kahn's algorithm: stores each node's position in the order and reports whether all nodes were ordered
    private static boolean isAcyclicByKahn( final Graph graph, final int[] indices ) {
        final boolean flag = Flags.FLAG;
        // Addressed by node index but sized by nodeCount, so node indices are expected to stay
        // below nodeCount().
        final int[] inDegrees = new int[graph.nodeCount()];
        final MinQueue minQueue = new MinQueue( graph.nodeCount() );
        int i = 0;
        final NodeIterator nodeIterator = graph.nodeIterator();
        int n = 0;
        boolean queueChecked;
        while ( true ) {
            if ( !nodeIterator.hasNext() ) {
                queueChecked = false;
                break;
            }
            final Node node = nodeIterator.node();
            final int index = node.getIndex();
            try {
                inDegrees[index] = n = node.getInDegree();
                if ( flag ) {
                    queueChecked = true;
                    break;
                }
                if ( n == 0 ) {
                    minQueue.push( node );
                }
            }
            catch ( IllegalArgumentException ex ) {
                throw ex;
            }
            // -1 marks a node not yet ordered; it stays so for nodes on or behind a cycle.
            indices[index] = -1;
            nodeIterator.advance();
            if ( flag ) {
                queueChecked = false;
                break;
            }
        }
    // n is reused as a switch here: 0 means the queue still has a node to pop, 1 means it is empty
    // and the count decides the result.
    queue:
        while ( true ) {
            if ( queueChecked ) {
                if ( n == 0 ) {
                    final Node node = (Node) minQueue.pop();
                    n = node.getIndex();
                order:
                    while ( true ) {
                        // Positions follow pop order, counting up from 0.
                        indices[n] = i++;
                        Arc arc = node.getFirstOut();
                        do {
                            if ( arc == null ) {
                                queueChecked = false;
                                continue queue;
                            }
                            final int index = arc.getTarget().getIndex();
                            // Each arc lowers its head's count once, so a head is pushed exactly
                            // when its last incoming arc has been processed.
                            inDegrees[index] = n = inDegrees[index] - 1;
                            if ( flag ) {
                                continue order;
                            }
                            if ( flag ) {
                                queueChecked = true;
                                continue queue;
                            }
                            try {
                                if ( n == 0 ) {
                                    minQueue.push( arc.getTarget() );
                                }
                            }
                            catch ( IllegalArgumentException ex ) {
                                throw ex;
                            }
                            arc = arc.nextOut();
                        } while ( !flag );
                        break;
                    }
                }
                try {
                    // A chain a→b→c numbers a 0, b 1, c 2 and returns true; a cycle a→b→c→a has no
                    // node of in-degree zero, so i stays 0 and the result is false.
                    return i == graph.nodeCount();
                }
                catch ( IllegalArgumentException ex ) {
                    throw ex;
                }
            }
            n = ( minQueue.isEmpty() ? 1 : 0 );
            queueChecked = true;
        }
    }
}
