package layout.balanced;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.PortConstraint;
import app.layout2.Polyline;

/**
 * Routes the arcs whose two ends lie in one layer of a layered drawing for
 * {@link EdgeLayoutEngine}. {@link #routeEdges} takes them out of the graph, so that the layering
 * steps after it do not see them. Each runs below its layer (above it when its source label names
 * the north side), leaving its source and entering its target on that side, the end towards the
 * other node; an arc that spans others goes on a deeper track than those. The ends get lanes of
 * their own around each node (the node's entry, a {@link ScratchBuffers} whose wide buffer counts
 * the tracks the lanes at the north and south sides need), which the engine spaces with the
 * node's other lanes. Once the layers stand where they end, {@link #finishRouting} puts the arcs
 * back and {@link #applySegments} draws each one down from its source, along its track and up
 * into its target.
 */
class EdgeRouter {
    private LayoutGraph graph;
    private IntMap layerIds;
    private IntMap opposingEdges;
    private CapacityMap sourceLabels;
    private double spacing = 20.0D;
    private double nodeSpacing;
    private boolean updatesEnabled = true;
    private final NodeList routed = new NodeList();
    private final List hidden = new ArrayList();
    private final Map entries = new HashMap();
    /** arc to its track depth, from 1 */
    private final Map depths = new HashMap();

    EdgeRouter(LayoutGraph graph, IntMap nodeTypes, IntMap layerIds, EdgeList routeList, IntMap opposingEdges,
            CapacityMap reversedEdges, CapacityMap sourceLabels, CapacityMap targetLabels) {
        this.graph = graph;
        this.layerIds = layerIds;
        this.opposingEdges = opposingEdges;
        this.sourceLabels = sourceLabels;
    }

    /**
     * The router places the ends of its arcs through the nodes' lanes, not through the caller's
     * port and bend maps, so it keeps none of them.
     */
    void setup(IntMap sourcePorts, Attributes targetPorts, CapacityMap sourceBends, Attributes targetBends) {
    }

    void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    void setNodeSpacing(double nodeSpacing) {
        this.nodeSpacing = nodeSpacing;
    }

    /**
     * Whether {@link #applySegments} writes the routes; without it the arcs only come back.
     */
    void setUpdatesEnabled(boolean updatesEnabled) {
        this.updatesEnabled = updatesEnabled;
    }

    /**
     * Takes the arcs between two nodes of one layer out of the graph; the layer count stays.
     * Arcs at a node the caller split (an opposing-edges entry) stay for the caller.
     */
    int routeEdges(int layerCount) {
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++) {
            Arc a = arcs[i];
            if (a.isLoop() || layerIds.getInt(a.getSource()) != layerIds.getInt(a.getTarget()))
                continue;
            if (opposingEdges.get(a.getSource()) != null || opposingEdges.get(a.getTarget()) != null)
                continue;
            routed.add(a);
            graph.hideEdge(a);
            hidden.add(a);
        }
        return layerCount;
    }

    NodeList getRoutedEdges() {
        return new NodeList(routed.iterator());
    }

    /**
     * The track depth of every arc from the order of the layers: one deeper than the deepest arc
     * on the same side whose ends lie between its own.
     */
    void layoutEdges(EdgeList layers) {
        Map rank = ranks(layers);
        depths.clear();
        List sorted = new ArrayList(routed);
        sorted.sort((a, b) -> Integer.compare(span((Arc) a, rank), span((Arc) b, rank)));
        for (int i = 0; i < sorted.size(); i++) {
            Arc a = (Arc) sorted.get(i);
            int low = Math.min(rank(a.getSource(), rank), rank(a.getTarget(), rank));
            int high = Math.max(rank(a.getSource(), rank), rank(a.getTarget(), rank));
            int depth = 1;
            for (int k = 0; k < i; k++) {
                Arc inner = (Arc) sorted.get(k);
                if (above(inner) != above(a) || layerIds.getInt(inner.getSource()) != layerIds.getInt(a.getSource()))
                    continue;
                int l = Math.min(rank(inner.getSource(), rank), rank(inner.getTarget(), rank));
                int h = Math.max(rank(inner.getSource(), rank), rank(inner.getTarget(), rank));
                if (l >= low && h <= high)
                    depth = Math.max(depth, ((Integer) depths.get(inner)).intValue() + 1);
            }
            depths.put(a, Integer.valueOf(depth));
        }
    }

    /**
     * Gives each end of a routed arc a place in its node's entry: the end's lane on the arc's
     * side, and the lane's track count.
     */
    void collectEdges(EdgeList layers) {
        layoutEdges(layers);
        Map rank = ranks(layers);
        entries.clear();
        // the shallow arcs first: a lane is filled from the side's end next to the other node
        // outwards, so a deeper arc leaves and enters further away and crosses no shallower track
        List byDepth = new ArrayList(routed);
        byDepth.sort((a, b) -> Integer.compare(((Integer) depths.get(a)).intValue(), ((Integer) depths.get(b)).intValue()));
        for (int i = 0; i < byDepth.size(); i++) {
            Arc a = (Arc) byDepth.get(i);
            boolean rightwards = rank(a.getTarget(), rank) > rank(a.getSource(), rank);
            int side = above(a) ? 0 : 2;
            int depth = ((Integer) depths.get(a)).intValue();
            // above the layer the start lanes are the left parts of the sides, below it the right ones
            boolean sourceAtStart = side == 0 ? !rightwards : rightwards;
            addEnd(a, a.getSource(), side, sourceAtStart, depth);
            addEnd(a, a.getTarget(), side, !sourceAtStart, depth);
        }
    }

    private void addEnd(Arc a, Node node, int side, boolean atStart, int depth) {
        ScratchBuffers entry = getEntry(node);
        if (entry == null) {
            entry = new ScratchBuffers(graph.nodeBoxOf(node));
            entries.put(node, entry);
        }
        (atStart ? entry.sideStart(side) : entry.sideEnd(side)).items.add(a);
        int index = (side == 0 ? 0 : 2) + (atStart ? 0 : 1);
        entry.wideIntBuffer[index] = Math.max(entry.wideIntBuffer[index], depth);
    }

    boolean hasEntry(Node node) {
        return entries.containsKey(node);
    }

    ScratchBuffers getEntry(Node node) {
        return (ScratchBuffers) entries.get(node);
    }

    void putEntry(Node node, ScratchBuffers entry) {
        entries.put(node, entry);
    }

    /**
     * Called before the layers move apart: nothing to do yet, as the tracks are laid once the
     * layers stand ({@link #applySegments}).
     */
    void prepareSegments(EdgeList segments) {
    }

    /**
     * Puts the routed arcs back into the graph.
     */
    void finishRouting() {
        for (int i = 0; i < hidden.size(); i++)
            graph.reInsertEdge((Arc) hidden.get(i));
        hidden.clear();
    }

    /**
     * Draws each routed arc from its source port straight off its side to its track, along it and
     * back to its target port. The tracks lie beyond the boxes of the nodes the arc passes, a
     * spacing apart, the first at least the node spacing away.
     */
    void applySegments(EdgeList segments) {
        if (!updatesEnabled)
            return;
        for (Slot s = segments.firstSlot(); s != null; s = s.succ()) {
            Bundle layer = ((SegmentInfo) s.getValue()).layer;
            for (Slot r = routed.firstSlot(); r != null; r = r.succ()) {
                Arc a = (Arc) r.getValue();
                if (!layer.contains(a.getSource()))
                    continue;
                Distance from = graph.getSourcePointAbs(a);
                Distance to = graph.getTargetPointAbs(a);
                double low = Math.min(from.x, to.x), high = Math.max(from.x, to.x);
                boolean above = above(a);
                double edge = above ? Double.MAX_VALUE : -Double.MAX_VALUE;
                for (NodeIterator it = layer.nodes(); it.hasCurrent(); it.next()) {
                    NodeLayout box = graph.nodeBoxOf(it.node());
                    if (box.getX() + box.getWidth() < low || box.getX() > high)
                        continue;
                    edge = above ? Math.min(edge, box.getY()) : Math.max(edge, box.getY() + box.getHeight());
                }
                int depth = ((Integer) depths.get(a)).intValue();
                double away = Math.max(depth * spacing, nodeSpacing + (depth - 1) * spacing);
                double y = above ? edge - away : edge + away;
                Polyline path = graph.getEdgeLayout(a);
                path.clear();
                path.addPoint(from.x, y);
                path.addPoint(to.x, y);
            }
        }
    }

    /**
     * Puts back whatever arcs are still out of the graph and forgets the routing.
     */
    void restore() {
        finishRouting();
        routed.clear();
        entries.clear();
        depths.clear();
    }

    void dispose() {
        restore();
        graph = null;
    }

    private boolean above(Arc a) {
        PortConstraint label = sourceLabels == null ? null : (PortConstraint) sourceLabels.get(a);
        return label != null && label.isFirst();
    }

    private static Map ranks(EdgeList layers) {
        Map rank = new HashMap();
        for (Slot s = layers.firstSlot(); s != null; s = s.succ()) {
            int i = 0;
            for (NodeIterator it = ((Bundle) s.getValue()).nodes(); it.hasCurrent(); it.next())
                rank.put(it.node(), Integer.valueOf(i++));
        }
        return rank;
    }

    private static int rank(Node node, Map rank) {
        Integer r = (Integer) rank.get(node);
        return r == null ? 0 : r.intValue();
    }

    private static int span(Arc a, Map rank) {
        return Math.abs(rank(a.getSource(), rank) - rank(a.getTarget(), rank));
    }
}
