/*
 * Makes every arc point from lower to higher rank by reversing each arc whose source rank exceeds
 * its target rank, and later reverses the same arcs again. collectReversedEdges returns the list
 * that removeEdges needs, so the two are called as a pair on the same graph.
 */
package layout.balanced;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeList;

public class EdgeReversal {

    private EdgeReversal() {
    }

    public static NodeList collectReversedEdges(Graph graph, IntMap ranks) {
        NodeList reversedEdges = new NodeList();
        ArcIterator edges = graph.newArcCursor();
        do {
            if (!edges.hasNext()) {
                break;
            }
            Arc edge = edges.current();
            final int s = ranks.getInt(edge.getSource());
            final int t = ranks.getInt(edge.getTarget());
            // The comparison is strict, so arcs between nodes of equal rank are left as they are.
            if (s > t) {
                graph.reverseArc(edge);
                reversedEdges.add(edge);
            }
            edges.moveNext();
            if (FlowGuard.flag != 0) {
                break;
            }
        } while (FlowGuard.flag == 0);
        return reversedEdges;
    }

    /**
     * Reverses each listed arc once more, undoing collectReversedEdges.
     */
    public static void removeEdges(Graph graph, NodeList reversedEdges) {
        ArcIterator cursor = reversedEdges.newCursor();
        do {
            if (!cursor.hasNext()) {
                break;
            }
            graph.reverseArc(cursor.current());
            cursor.moveNext();
            if (FlowGuard.flag != 0) {
                break;
            }
        } while (FlowGuard.flag == 0);
    }

}
