package layout.balanced;

import app.config.ArraySorter;
import app.config.Tagged;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import java.util.Comparator;

/**
 * This Comparator wraps another Comparator for edges, and compares nodes by
 * comparing the edges mapped to them. Nodes without an edge come first and are
 * ordered by their index values.
 */
final class MappedNodeComparator implements Comparator, Tagged {
    Attributes edgeMap;

    Comparator delegate;

    int[] nodeIndices;

    /**
     * Nodes with no mapped edge sort before nodes that have one, and among themselves by their
     * index values.
     */
    public int compare(Object first, Object second) {
        Arc e1, e2;
        Node n1 = (Node) first, n2 = (Node) second;

        e1 = (Arc) edgeMap.get(n1);
        e2 = (Arc) edgeMap.get(n2);

        if (e1 == null) {
            if (e2 == null) {
                // Both nodes lack an edge, so the delegate is never asked and only the index array
                // decides.
                return ArraySorter.compare(nodeIndices[n1.getIndex()], nodeIndices[n2.getIndex()]);
            } else {
                return -1;
            }
        } else {
            if (e2 == null) {
                return 1;
            } else {
                // Both edges present: the wrapped edge comparator alone decides the order of the
                // two nodes.
                return delegate.compare(e1, e2);
            }
        }
    }
}
