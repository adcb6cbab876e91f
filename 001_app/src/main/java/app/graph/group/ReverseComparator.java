/*
 * Orders nodes in ascending order of their realizers' integer sort keys, each looked up in the
 * node's own graph. Both nodes must belong to EditableValue graphs, and a non-Node argument fails
 * with a ClassCastException.
 */
package app.graph.group;

import java.util.Comparator;

import app.graph.Node;
import app.overlay.EditableValue;

class ReverseComparator implements Comparator {
    public int compare(Object first, Object second) {
        Node firstNode = (Node) first;
        Node secondNode = (Node) second;
        EditableValue firstGraph = (EditableValue) firstNode.getGraph();
        EditableValue secondGraph = (EditableValue) secondNode.getGraph();
        Comparable firstKey = Integer.valueOf(firstGraph.getRealizer(firstNode).getSortKey());
        Comparable secondKey = Integer.valueOf(secondGraph.getRealizer(secondNode).getSortKey());
        return firstKey.compareTo(secondKey);
    }
}
