/*
 * Compares nodes by their position in a topological order of a constraint graph, computed once in
 * the constructor.
 */
package mirira;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Graph;
import app.graph.Node;
import app.partition.Routes;
import app.partition.Topological;

class TopologicalOrderComparator implements Comparator {
    int[] order;

    TopologicalOrderComparator(Graph g) {
        // A graph that fails the Routes check is rejected before ordering.
        if (!Routes.isComplete(g)) {
            throw new RuntimeException("Found cycle in constraint graph!");
        }
        // Indexed by node index, so compared nodes must have indices below this graph's node
        // count.
        order = new int[g.nodeCount()];
        Topological.isAcyclic(g, order);
    }

    public int compare(Object o1, Object o2) {
        Node n1 = (Node) o1;
        Node n2 = (Node) o2;
        return ArraySorter.compare(order[n1.getIndex()], order[n2.getIndex()]);
    }
}
