package layout.balanced;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.geom.Distance;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.Slot;
import app.layout2.LayoutGraph;

/**
 * The edge groups of a layered drawing for {@link EdgeLayoutEngine}: the arcs that leave one node
 * under one source group id share their first stretch, and those that enter one node under one
 * target group id their last. {@link #arrangeRoutes} puts a group layer below a layer whose arcs
 * have source groups (an upper group layer) and one above a layer whose arcs have target groups
 * (a lower group layer); the arcs of a group meet in one group node there, and every other arc
 * that crosses such a layer passes it through a node of its own. The original arcs are out of
 * the graph meanwhile, each node standing for one of them (the opposing-edges entry the engine
 * reads). {@link #relayout} puts the arcs back with the route their pieces took and removes the
 * group layers' nodes.
 */
class CompoundLayout {
    private LayoutGraph graph;
    private IntMap layerIds;
    private IntMap opposingEdges;
    private CapacityMap sourceGroups;
    private CapacityMap targetGroups;
    private final Set upperLayers = new HashSet();
    private final Set lowerLayers = new HashSet();
    /** group node to its group */
    private final Map groups = new HashMap();
    /** original arc to the pieces its route runs through, in order */
    private final Map chains = new LinkedHashMap();
    private final List joints = new ArrayList();

    CompoundLayout(LayoutGraph graph, IntMap layerIds, EdgeList routeList, IntMap opposingEdges, CapacityMap sourceGroups,
            CapacityMap targetGroups, CapacityMap sourceLabels, CapacityMap targetLabels) {
        this.graph = graph;
        this.layerIds = layerIds;
        this.opposingEdges = opposingEdges;
        this.sourceGroups = sourceGroups;
        this.targetGroups = targetGroups;
    }

    /**
     * The groups place their joints through the layers, not through the caller's port and bend
     * maps, so it keeps none of them.
     */
    void setup(IntMap sourcePorts, Attributes targetPorts, CapacityMap sourceBends, Attributes targetBends) {
    }

    /**
     * The group of a group node: equal for the group nodes of one end node and group id on one side.
     */
    Object groupOf(Node node) {
        return groups.get(node);
    }

    Set getUpperGroupLayers() {
        return upperLayers;
    }

    Set getLowerGroupLayers() {
        return lowerLayers;
    }

    /**
     * Whether any arc was split into group layers.
     */
    boolean isActive() {
        return !chains.isEmpty();
    }

    /**
     * Inserts the group layers into the list of layers (one bundle per layer, from the top) and
     * gives every node its new layer index.
     */
    void arrangeRoutes(EdgeList layers) {
        Bundle[] old = new Bundle[layers.size()];
        int n = 0;
        for (Slot s = layers.firstSlot(); s != null; s = s.succ())
            old[n++] = (Bundle) s.getValue();
        boolean[] upper = new boolean[n];
        boolean[] lower = new boolean[n];
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++) {
            int from = layerIds.getInt(arcs[i].getSource()), to = layerIds.getInt(arcs[i].getTarget());
            if (to <= from)
                continue;
            if (sourceGroups.get(arcs[i]) != null)
                upper[from] = true;
            if (targetGroups.get(arcs[i]) != null)
                lower[to] = true;
        }
        // new index of each old layer and of the group layers beside it
        int[] index = new int[n];
        int[] upperIndex = new int[n];
        int[] lowerIndex = new int[n];
        List result = new ArrayList();
        for (int l = 0; l < n; l++) {
            if (lower[l] && l > 0) {
                lowerIndex[l] = result.size();
                lowerLayers.add(Integer.valueOf(result.size()));
                result.add(new Bundle());
            }
            index[l] = result.size();
            result.add(old[l]);
            if (upper[l] && l + 1 < n) {
                upperIndex[l] = result.size();
                upperLayers.add(Integer.valueOf(result.size()));
                result.add(new Bundle());
            }
        }
        Map groupNodes = new HashMap();
        Map sharedPieces = new HashMap();
        for (int i = 0; i < arcs.length; i++) {
            Arc a = arcs[i];
            int from = layerIds.getInt(a.getSource()), to = layerIds.getInt(a.getTarget());
            if (to <= from)
                continue;
            List stops = new ArrayList();
            for (int l = from; l < to; l++) {
                if (upper[l]) {
                    Object group = l == from ? sourceGroups.get(a) : null;
                    stops.add(joint(a, group == null ? null : new Group(a.getSource(), group, true), upperIndex[l], result, groupNodes));
                }
                if (lower[l + 1]) {
                    Object group = l + 1 == to ? targetGroups.get(a) : null;
                    stops.add(joint(a, group == null ? null : new Group(a.getTarget(), group, false), lowerIndex[l + 1], result, groupNodes));
                }
            }
            if (stops.isEmpty())
                continue;
            stops.add(0, a.getSource());
            stops.add(a.getTarget());
            List pieces = new ArrayList();
            for (int k = 0; k + 1 < stops.size(); k++) {
                Node u = (Node) stops.get(k), v = (Node) stops.get(k + 1);
                boolean shared = groups.containsKey(u) || groups.containsKey(v);
                List key = List.of(u, v);
                Arc piece = shared ? (Arc) sharedPieces.get(key) : null;
                if (piece == null) {
                    piece = graph.createEdge(u, v);
                    if (shared)
                        sharedPieces.put(key, piece);
                }
                pieces.add(piece);
            }
            chains.put(a, pieces);
            graph.removeArc(a);
        }
        for (int l = 0; l < n; l++)
            for (NodeIterator it = old[l].nodes(); it.hasCurrent(); it.next())
                layerIds.setInt(it.node(), index[l]);
        layers.clear();
        for (int l = 0; l < result.size(); l++)
            layers.add(result.get(l));
    }

    /**
     * The node the arc passes in a group layer: its group's node, or one of its own.
     */
    private Node joint(Arc a, Group group, int layer, List result, Map groupNodes) {
        Node node = group == null ? null : (Node) groupNodes.get(group);
        if (node == null) {
            node = graph.createNode();
            graph.getNodeBox(node).setSize(0, 0);
            layerIds.setInt(node, layer);
            opposingEdges.set(node, a);
            ((Bundle) result.get(layer)).add(node);
            joints.add(node);
            if (group != null) {
                groupNodes.put(group, node);
                groups.put(node, group);
            }
        }
        return node;
    }

    /**
     * Takes the group layers from where their nodes stand in the sequenced layers.
     */
    void addRoutes(EdgeList layers) {
        Set upper = new HashSet(), lower = new HashSet();
        int l = 0;
        for (Slot s = layers.firstSlot(); s != null; s = s.succ(), l++) {
            Bundle layer = (Bundle) s.getValue();
            for (NodeIterator it = layer.nodes(); it.hasCurrent(); it.next())
                if (joints.contains(it.node())) {
                    (upperLayers.contains(Integer.valueOf(layerIds.getInt(it.node()))) ? upper : lower).add(Integer.valueOf(l));
                    break;
                }
        }
        upperLayers.clear();
        upperLayers.addAll(upper);
        lowerLayers.clear();
        lowerLayers.addAll(lower);
    }

    /**
     * Puts every split arc back with the route of its pieces, through the group layers' nodes, and
     * removes those nodes with their pieces.
     */
    void relayout() {
        for (java.util.Iterator it = chains.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            Arc a = (Arc) e.getKey();
            List pieces = (List) e.getValue();
            List points = new ArrayList();
            // a piece may leave a node of a group layer elsewhere than the one before entered it:
            // the route runs along the group layer between the two
            for (int k = 0; k < pieces.size(); k++) {
                Arc piece = (Arc) pieces.get(k);
                addPoint(points, graph.computeSourceAnchor(piece));
                for (java.util.Iterator p = graph.getEdgePath(piece).getPoints().iterator(); p.hasNext(); )
                    addPoint(points, (Distance) p.next());
                addPoint(points, graph.computeTargetAnchor(piece));
            }
            graph.reInsertEdge(a);
            graph.setEdgePath(a, new RouteQuery(points));
        }
        for (int i = 0; i < joints.size(); i++)
            graph.removeNode((Node) joints.get(i));
        chains.clear();
        joints.clear();
        groups.clear();
    }

    private static void addPoint(List points, Distance p) {
        Distance last = points.isEmpty() ? null : (Distance) points.get(points.size() - 1);
        if (last == null || last.x != p.x || last.y != p.y)
            points.add(p);
    }

    /**
     * Puts the split arcs back if {@link #relayout} has not, so the graph is the caller's again.
     */
    void dispose() {
        if (isActive())
            relayout();
        graph = null;
        layerIds = null;
        opposingEdges = null;
        sourceGroups = null;
        targetGroups = null;
    }

    /**
     * A group: its end node, its id and whether it is a source group.
     */
    private static final class Group {
        final Node node;
        final Object id;
        final boolean source;

        Group(Node node, Object id, boolean source) {
            this.node = node;
            this.id = id;
            this.source = source;
        }

        public boolean equals(Object o) {
            return o instanceof Group && ((Group) o).node == node && ((Group) o).id.equals(id) && ((Group) o).source == source;
        }

        public int hashCode() {
            return node.hashCode() * 31 + id.hashCode() + (source ? 1 : 0);
        }
    }
}
