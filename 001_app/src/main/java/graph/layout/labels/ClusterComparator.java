/*
 * Sorts nodes in ascending order of the integer cluster id that the given map holds for each node,
 * so nodes of one cluster end up next to each other.
 */
package graph.layout.labels;

import java.util.Comparator;

import app.graph.IntMap;
import app.graph.Node;

/**
* Orders nodes by their cluster id.
*/

class ClusterComparator implements Comparator {
    
    private final IntMap nodeToCluster;
    private final ParameterSetFactory owner;
    
    ClusterComparator(ParameterSetFactory owner, IntMap nodeToCluster) {
        
        this.owner = owner;
        this.nodeToCluster = nodeToCluster;
    }

    public int compare(Object o, Object o1) {
        
        Node n1 = (Node) o;
        Node n2 = (Node) o1;
        
        // Equal ids return 0; for example, ids 2 and 5 give -1.
        if(nodeToCluster.getInt(n1) < nodeToCluster.getInt(n2))
            return -1;
        else if(nodeToCluster.getInt(n1) == nodeToCluster.getInt(n2))
            return 0;
        else
            return 1;
    }
}
