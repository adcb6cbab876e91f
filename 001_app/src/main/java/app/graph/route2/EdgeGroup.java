package app.graph.route2;

import java.util.HashSet;
import java.util.Set;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeList;

/**
 * Merged node with all edges entering or leaving this node.
 */
class EdgeGroup {
    /** list of nodes */
    private final Bundle nodes;
    
    /** list of edges */
    private final NodeList edges;
    
    /** set of edges */
    private final Set edgeSet;
    
    /**
     * Creates a new instance of EdgeGroup
     * @param node single node
     */
    public EdgeGroup(Node node) {
        nodes = new Bundle();
        nodes.add(node);
        
        edges = new NodeList();
        edgeSet = new HashSet();
    }
    
    /**
     * Removes specified node.
     * @param node specified node
     */
    public void removeNode(Node node) {
        nodes.remove(node);
    }
    
    /**
     * Inserts specified node to this group.
     * @param node specified node
     */
    public void insertNode(Node node) {    
        // Appended: a chain's nodes are inserted in their order along the chain.
        nodes.add(node);
    }
    
    /**
     * Returns all nodes that belong to this group.
     * @return all nodes that belong to this group
     */
    public Bundle getNodes() {
        return nodes;
    }
    
    /**
     * Returns all neighbouring edges of this group.
     * @return all neighbouring edges
     */
    public NodeList getEdges() {
        return edges;
    }

    /**
     * Adds an arc to this group.
     * @param arc arc
     */
    public void addEdge(Arc arc) {
        // The set keeps the edge list free of duplicates, so adding the same arc twice has no
        // effect.
        if (edgeSet.add(arc)) {
            edges.add(arc);
        }
    }
    
    /**
     * Returns index of specified node.
     * @param node specified node
     * @return index of specified node
     */
    public int indexOfNode(Node node) {
        return nodes.indexOf(node);
    }
}
