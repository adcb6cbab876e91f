package layout.balanced;

import java.util.ArrayList;
import java.util.List;

import app.graph.Arc;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.partition.Acyclicizer;

/**
 * The layerer the others fall back to. It first finds the arcs whose reversal leaves the graph
 * without cycles: the arcs a depth-first search follows back to a node it has not finished. With
 * those arcs turned, it puts each node one layer below its lowest predecessor
 * ({@link #TOPMOST}), or one layer above its highest successor ({@link #BOTTOMMOST}); in
 * {@link #TIGHT} mode the topmost layering is then tightened: a node with at least as many out
 * arcs as in arcs moves down to just above its nearest successor. Finally the arcs that point
 * upwards are reversed in the graph.
 */
public class DefaultLayerer implements Layerer {
    public static final byte TOPMOST = 0;
    public static final byte BOTTOMMOST = 1;
    public static final byte TIGHT = 2;

    private byte mode = TOPMOST;

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        if (mode < TOPMOST || mode > TIGHT)
            throw new IllegalArgumentException("Unknown mode: " + mode);
        this.mode = mode;
    }

    public int assignLayers(LayoutGraph graph, IntMap layers, NodeList reversedEdges) {
        if (graph.isEmpty())
            return 0;
        Node[] nodes = graph.getNodeArray();
        boolean[] back = Acyclicizer.backArcs(graph, null);
        // topological order of the graph with the feedback arcs turned
        int[] indegree = new int[nodes.length];
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++)
            if (!arcs[i].isLoop())
                indegree[(back[i] ? arcs[i].getSource() : arcs[i].getTarget()).getIndex()]++;
        List order = new ArrayList();
        for (int i = 0; i < nodes.length; i++)
            if (indegree[i] == 0)
                order.add(nodes[i]);
        for (int k = 0; k < order.size(); k++) {
            Node v = (Node) order.get(k);
            for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                if (!a.isLoop() && !back[a.getIndex()] && --indegree[a.getTarget().getIndex()] == 0)
                    order.add(a.getTarget());
            for (Arc a = v.firstInEdge(); a != null; a = a.nextIn())
                if (!a.isLoop() && back[a.getIndex()] && --indegree[a.getSource().getIndex()] == 0)
                    order.add(a.getSource());
        }
        int[] rank = new int[nodes.length];
        int max = 0;
        if (mode == BOTTOMMOST) {
            for (int k = order.size() - 1; k >= 0; k--) {
                Node v = (Node) order.get(k);
                int r = 0;
                for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                    if (!a.isLoop() && !back[a.getIndex()])
                        r = Math.max(r, rank[a.getTarget().getIndex()] + 1);
                for (Arc a = v.firstInEdge(); a != null; a = a.nextIn())
                    if (!a.isLoop() && back[a.getIndex()])
                        r = Math.max(r, rank[a.getSource().getIndex()] + 1);
                rank[v.getIndex()] = r;
                max = Math.max(max, r);
            }
            for (int i = 0; i < rank.length; i++)
                rank[i] = max - rank[i];
        } else {
            for (int k = 0; k < order.size(); k++) {
                Node v = (Node) order.get(k);
                int r = 0;
                for (Arc a = v.firstInEdge(); a != null; a = a.nextIn())
                    if (!a.isLoop() && !back[a.getIndex()])
                        r = Math.max(r, rank[a.getSource().getIndex()] + 1);
                for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                    if (!a.isLoop() && back[a.getIndex()])
                        r = Math.max(r, rank[a.getTarget().getIndex()] + 1);
                rank[v.getIndex()] = r;
                max = Math.max(max, r);
            }
            if (mode == TIGHT) {
                for (int k = order.size() - 1; k >= 0; k--) {
                    Node v = (Node) order.get(k);
                    int below = Integer.MAX_VALUE, out = 0, in = 0;
                    for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                        if (!a.isLoop()) {
                            Node w = back[a.getIndex()] ? null : a.getTarget();
                            if (w != null) {
                                below = Math.min(below, rank[w.getIndex()]);
                                out++;
                            } else
                                in++;
                        }
                    for (Arc a = v.firstInEdge(); a != null; a = a.nextIn())
                        if (!a.isLoop()) {
                            if (back[a.getIndex()]) {
                                below = Math.min(below, rank[a.getSource().getIndex()]);
                                out++;
                            } else
                                in++;
                        }
                    if (out > 0 && out >= in)
                        rank[v.getIndex()] = Math.max(rank[v.getIndex()], below - 1);
                }
            }
        }
        for (int i = 0; i < nodes.length; i++)
            layers.setInt(nodes[i], rank[i]);
        reversedEdges.splice(EdgeReversal.collectReversedEdges(graph, layers));
        return max + 1;
    }
}
