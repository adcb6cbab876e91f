/*
 * Orders nodes by total degree, lower degree first, returning 0 on ties; both arguments must be
 * Node objects, or the cast throws ClassCastException.
 */
package app.partition;

import app.graph.Node;
import java.util.Comparator;

class WeightComparator implements Comparator {

    private final ClusterAlgorithm owner;

    WeightComparator(ClusterAlgorithm owner) {
        this.owner = owner;
    }

    public int compare(Object arg0, Object arg1) {
        Node a1 = (Node) arg0;
        Node a2 = (Node) arg1;
        return (a1.getDegree() < a2.getDegree()) ? -1 : ((a1.getDegree() > a2.getDegree()) ? 1 : 0);
    }
}
