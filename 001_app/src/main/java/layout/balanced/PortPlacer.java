package layout.balanced;

import java.util.Comparator;

import app.config.ArraySorter;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * Assigns port locations on nodes.
 */
public class PortPlacer {
    /**
     * Sorts the outgoing and incoming edges of all nodes in <code>lg</code>
     * by the positions of the nodes in <code>bundles</code> and then spreads
     * the ports evenly.
     *
     * @param lg the <code>LayoutGraph</code>.
     * @param bundles the bundles of nodes defining an order.
     * @param landSlotIndexMap nodes with an entry in this map get no ports
     * assigned.
     */
    public static void assignPortOrder(LayoutGraph lg, Bundle[] bundles, Attributes landSlotIndexMap) {
        // Each node's index maps to its position within its bundle, counted from zero for every
        // bundle. Nodes in no bundle keep 0, and a node in several bundles keeps its last
        // position.
        int navi = 0;
        int[] orders = new int[lg.nodeCount()];
        for (int i = 0; i < bundles.length; i++) {
            navi = 0;
            for (NodeIterator ni = bundles[i].newCursor(); ni.hasCurrent(); ni.next(), navi++) {
                orders[ni.getFirst().getIndex()] = navi;
            }
        }

        // Incoming and outgoing edge lists are sorted with opposite settings of the same order.
        NodeOrderComparator noInc = new NodeOrderComparator(orders, true);
        NodeOrderComparator noDec = new NodeOrderComparator(orders, false);

        for (NodeIterator ni = lg.nodeCursor(); ni.hasCurrent(); ni.next()) {
            // Outgoing ports are later walked with newReverseCursor and incoming ones with
            // newEdgeCursor, so these comparators and those cursors have to change together.
            ni.getFirst().sortOut(noDec);
            ni.getFirst().sortIn(noInc);
        }

        // Spread the ports of all nodes without an entry in the map evenly.
        spreadPortsEvenly(lg, landSlotIndexMap);
    }

    /**
     * Assigns port locations to the nodes without an entry in
     * <code>landMap</code>, distributing the ports of outgoing edges evenly
     * along the bottom side and those of incoming edges along the top side.
     *
     * @param lg the <code>LayoutGraph</code>.
     * @param landMap nodes with an entry in this map are skipped.
     */
    private static void spreadPortsEvenly(LayoutGraph lg, Attributes landMap) {
        for (NodeIterator ni = lg.nodeCursor(); ni.hasCurrent(); ni.next()) {
            Node n = ni.getFirst();
            double w = lg.getNodeWidth(n);

            // Nodes with an entry in landMap keep their ports. The degree check also avoids
            // dividing by zero.
            if (n.getOutDegree() > 0 && landMap.get(n) == null) {
                // Each port sits in the middle of an equal slot: width 60 with 3 edges gives steps
                // of 20 and ports at x+10, x+30 and x+50.
                double xStep = w / n.getOutDegree();
                double x = lg.getNodeX(n) + xStep / 2;

                for (ArcIterator ai = n.newReverseCursor(); ai.hasCurrent(); ai.next()) {
                    // Source ports go on the bottom side, at y plus height.
                    lg.setSourceOffset(ai.getNode(), new Distance(x, lg.getNodeY(n) + lg.getNodeHeight(n)));
                    x += xStep;
                }
            }

            if (n.getInDegree() > 0 && landMap.get(n) == null) {
                double s = w / n.getInDegree();
                double o = lg.getNodeX(n) + s / 2;

                for (ArcIterator ai = n.newEdgeCursor(); ai.hasCurrent(); ai.next()) {
                    // Target ports go on the top side, at y.
                    lg.setTargetOffset(ai.getNode(), new Distance(o, lg.getNodeY(n)));
                    o += s;
                }
            }

        }

    }

    /**
     * Assigns port locations, enforcing even distribution along nodes' sides
     * in the order given by the comparators.
     *
     * @param lg the <code>LayoutGraph</code>.
     * @param landMap nodes with an entry in this map are skipped.
     * @param inComparator Comparator for sorting incoming edges.
     * @param outComparator Comparator for sorting outgoing edges.
     */
    public static void spreadPortsSorted(LayoutGraph lg, Attributes landMap, Comparator inComparator, Comparator outComparator) {
        // One buffer serves all nodes. No node has more edges than the graph, and each pass reads
        // only the first i entries it just filled.
        Arc[] edges = new Arc[lg.edgeCount()];

        for (NodeIterator ni = lg.nodeCursor(); ni.hasCurrent(); ni.next()) {
            Node n = ni.getFirst();
            double w = lg.getNodeWidth(n);

            if (n.getOutDegree() > 0 && landMap.get(n) == null) {
                double xStep = w / n.getOutDegree();
                double x = lg.getNodeX(n) + xStep / 2;

                int i = 0;
                for (ArcIterator ai = n.newReverseCursor(); ai.hasCurrent(); ai.next(), i++) {
                    edges[i] = ai.getNode();
                }
                // Only this node's i edges are sorted; entries past i are left over from earlier
                // nodes.
                ArraySorter.sort(edges, 0, i, outComparator);
                for (int j = 0; j < i; j++) {
                    lg.setSourceOffset(edges[j], new Distance(x, lg.getNodeY(n) + lg.getNodeHeight(n)));
                    x += xStep;
                }
            }

            if (n.getInDegree() > 0 && landMap.get(n) == null) {
                double s = w / n.getInDegree();
                double o = lg.getNodeX(n) + s / 2;
                // for sorting incoming
                int i = 0;
                for (ArcIterator ai = n.newEdgeCursor(); ai.hasCurrent(); ai.next(), i++) {
                    edges[i] = ai.getNode();
                }
                ArraySorter.sort(edges, 0, i, inComparator);
                for (int j = 0; j < i; j++) {
                    lg.setTargetOffset(edges[j], new Distance(o, lg.getNodeY(n)));
                    o += s;
                }
            }

        }

    }

}
