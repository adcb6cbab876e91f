package app.partition;

import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Union-find structure over the nodes of a graph.
 */
class GraphNodeMap {

    Slot[] slots; // Union-find slot per node index

    Mapping converter; // Union-find structure holding the slots


    /**
     * @param graph graph used for initialization with graph nodes
     */
    public GraphNodeMap( Graph graph ) {

        // With Flags.flowFlag set, only the first node gets a slot; every other index stays null,
        // and slotOf then hands null to converter.
        boolean flowFlag = Flags.flowFlag;

        slots = new Slot[ graph.nodeCount() ];
        converter = new Mapping();

        NodeIterator node_iter = graph.nodes();

        while (node_iter.hasCurrent()) {
            // Slots are stored by node index, so node indices must lie in 0..nodeCount()-1 or this
            // throws ArrayIndexOutOfBoundsException.
            slots[ node_iter.node().getIndex() ] = converter.createSlot( node_iter.node() );
            node_iter.next();

            if (flowFlag) break;
        }
    }


    /**
     * Unite the sets of two graph nodes
     * @param x graph node x
     * @param y graph node y
     */
    public void unite( Node x, Node y ) {
        converter.union( slotOf( x ), slotOf( y ) );
    }


    /**
     * @param x source node
     * @return representative node of the set containing the graph node
     */
    public Node root( Node x ) {
        // Two nodes share a set exactly when find yields the same slot, which maps back to the
        // same representative Node.
        return toNode( converter.find( slotOf( x ) ) );
    }


    /**
     * @param x source node
     * @param y target node
     * @return true if the graph nodes are in the same set
     */
    public boolean sameSet( Node x, Node y ) {
        // Reference comparison is enough because both roots come from the same slot-to-data
        // mapping.
        return root( x ) == root( y );
    }


    /**
     * Get the slot associated with a given graph node
     * @param source source graph node
     * 
     * @return slot
     */
    private Slot slotOf( Node source ) {
        return slots[ source.getIndex() ];
    }


    /**
     * Convert mapped node to a normal graph node
     * @param source source node
     * 
     * @return converted node
     */
    private Node toNode( Slot source ) {
        // A null slot maps to a null node instead of throwing.
        return ( ( source != null ) ? (Node) converter.dataOf( source ) : null );
    }
}
