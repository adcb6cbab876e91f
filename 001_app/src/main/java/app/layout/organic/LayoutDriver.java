/*
 * Prepares the graph for the organic layout and undoes that afterwards. configure marks the nodes
 * and briefly adds edges around the members of one component, so that a second component index can
 * be built and routes reduced. It then counts ids into a map, removes the temporary edges, and
 * creates one 1x1 helper node per counted id. Finally it binds the node flags, a node-to-helper
 * map, a key mapper and the exclusion flags. dispose removes the helper nodes and unbinds the
 * data, so it must follow configure on the same graph.
 */
package app.layout.organic;

import app.config.AttributeBinder;
import app.config.IntMaps;
import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.GraphFlags;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout.grouping.ComponentIndex;
import app.layout.grouping.RouteKeys;
import app.partition.EdgeCounter;

/**
 * Internal driver class that temporarily modifies the graph and binds additional data
 * before the layout; {@link #dispose()} reverts the modifications.
 */
class LayoutDriver
{
    /**
     * Binder holding every attribute bound by configure; dispose unbinds it.
     */
    private AttributeBinder layouter;
    /**
     * Helper nodes created by configure, indexed by the ids in idMap.
     */
    private Node[] nodes;
    private final LayoutGraph graph;
    private final OrganicLayout layout;

    /**
     * Creates an instance for the given graph.
     */
    LayoutDriver(OrganicLayout layout, LayoutGraph graph)
    {
        this.layout = layout;
        this.graph = graph;
    }

    /**
     * Configures instance.
     * Adds one helper node per counted component and binds the node data to the graph.
     */
    public void configure(IntMap nodeFlags)
    {
        boolean MATCHED_EXIT = OrganicLayout.DEBUG;
        Bundle layoutCandidates = new Bundle();
        Bundle originalNodes = new Bundle();
        IntMap flags = IntMaps.newMap();
        IntMap idMap = IntMaps.newMap();
        IntMap edgeMap = IntMaps.newMap();
        ComponentIndex index = new ComponentIndex(graph);
        for (NodeIterator it = graph.nodeIterator(); it.hasNext(); ) {
            Node n = it.node();
            // -1 marks a node without an id; such candidates get no helper node below.
            idMap.set(n, -1);
            // A null nodeFlags map makes every node a candidate.
            if (nodeFlags == null || nodeFlags.getBool(n)) {
                layoutCandidates.add(n);
            }
            flags.set(n, index.isInside(n));
            edgeMap.set(n, index.componentOf(n));
            // Only inside nodes of the index's current component take part in the edge passes
            // below.
            if (index.isInside(n) && index.componentOf(n) == index.currentComponent())
                originalNodes.add(n);
            it.next();
            if (MATCHED_EXIT) {
                GraphFlags.toggled = !GraphFlags.toggled;
                break;
            }
        }
        //temporarily add edges, they are removed again below
        NodeList t = new NodeList();
        ComponentIndex additionalIndex;
        NodeIterator members = originalNodes.newCursor();
        nodeLoop:
        while (true) {
            if (members.hasNext()) {
                Node n = members.node();
                edgeLoop:
                while (true) {
                    Node current = n;
                    additionalIndex = index;
                    if (MATCHED_EXIT)
                        break nodeLoop;
                    // For each out-edge in the first index whose target differs from the member, a
                    // real edge from its source to the member is added and recorded in t.
                    for (ArcIterator out = additionalIndex.outEdges(current).newCursor(); out.hasNext(); ) {
                        Arc edge = out.arc();
                        n = edge.target();
                        if (MATCHED_EXIT)
                            continue edgeLoop;
                        if (n != current) {
                            t.add(graph.createEdge(edge.source(), current));
                        }
                        out.next();
                        if (MATCHED_EXIT)
                            break;
                    }
                    members.next();
                    if (MATCHED_EXIT)
                        break;
                    continue nodeLoop;
                }
            }
            index.clear();
            // Rebuilt after the out-edge pass, so the second index sees the temporary edges.
            additionalIndex = new ComponentIndex(graph);
            break;
        }
        index = additionalIndex;
        NodeIterator sources = originalNodes.newCursor();
        sourceLoop:
        while (sources.hasNext()) {
            Node n = sources.node();
            inLoop:
            while (true) {
                Node current = n;
                // Mirrors the first pass using in-edges of the rebuilt index: an edge from the
                // member to the target is added for each in-edge whose source differs.
                ArcIterator in = index.inEdges(current).newCursor();
                while (true) {
                    if (in.hasNext()) {
                        Arc edge = in.arc();
                        n = edge.source();
                        if (MATCHED_EXIT)
                            break;
                        if (n != current) {
                            t.add(graph.createEdge(current, edge.target()));
                        }
                        in.next();
                        if (!MATCHED_EXIT)
                            continue;
                    }
                    sources.next();
                    if (MATCHED_EXIT)
                        break inLoop;
                    continue sourceLoop;
                }
            }
            break;
        }
        final RouteBuilder seg = new RouteBuilder(graph);
        NodeIterator routed = originalNodes.newCursor();
        while (true) {
            if (routed.hasNext()) {
                // Routes are reduced while the temporary edges still exist; restoreAll further
                // down applies the changes.
                seg.reduceNodeList(index.routeOf(routed.node()));
                routed.next();
                if (MATCHED_EXIT)
                    break;
                continue;
            }
            index.clear();
            break;
        }
        int cCount;
        // Mode 2 counts with the layout's partition filter over the range 0 to Integer.MAX_VALUE,
        // mode 3 uses the plain count, and any other mode uses countAll. Each call receives idMap,
        // whose ids are later used as indexes into nodes.
        if (layout.getConnectivityMode() == 2) {
            cCount = EdgeCounter.count(graph, idMap, OrganicLayout.partitionFilterOf(layout), 0, Integer.MAX_VALUE, false);
        } else {
            cCount = layout.getConnectivityMode() == 3 ? EdgeCounter.count(graph, idMap) : EdgeCounter.countAll(graph,
                    idMap);
        }
        seg.restoreAll(); //apply changes
        //remove the temporary edges
        ArcIterator aIt = t.newCursor();
        while (true) {
            if (aIt.hasNext()) {
                // Removes the edges recorded in t, which are exactly those added by the two passes
                // above.
                graph.removeEdge(aIt.arc());
                aIt.next();
                if (MATCHED_EXIT)
                    break;
                continue;
            }
            // One helper node per counted id, so the ids read from idMap must lie between 0 and
            // cCount - 1.
            this.nodes = new Node[cCount];
            this.layouter = new AttributeBinder(graph);
            break;
        }

        int i = 0;
        while (true) {
            if (i < nodes.length) {
                nodes[i] = graph.createNode();
                // Each helper is 1x1, marked in flags, and also set true in nodeFlags when that
                // map is given.
                graph.setSize(nodes[i], 1, 1);
                flags.set(nodes[i], true);
                if (nodeFlags != null) {
                    nodeFlags.set(nodes[i], true);
                }
                i++;
                if (MATCHED_EXIT)
                    break;
                continue;
            }
            layouter.bind(RouteKeys.USED_KEY, flags);
            break;
        }
        for (NodeIterator it = layoutCandidates.newCursor(); it.hasNext(); ) {
            Node n = it.node();
            int id = idMap.getInt(n);
            if (MATCHED_EXIT)
                return;
            if ((id >= 0)) {
                // A candidate with an id now maps to its helper node instead of the component
                // value stored in the first loop; other nodes keep that value.
                edgeMap.set(n, nodes[id]);
            }
            it.next();
            if (MATCHED_EXIT)
                break;
        }
        layouter.bind(RouteKeys.NODE_MAP_KEY, edgeMap);
        layouter.bind(RouteKeys.PROVIDER_KEY, new IdentityKeyMapper(this));
        layouter.bind(OrganicLayout.EXCLUSION_KEY, nodeFlags);
    }

    /**
     * Reverses modifications done by {@link #configure(IntMap)}.
     */
    public void dispose()
    {
        boolean MATCHED_EXIT = OrganicLayout.DEBUG;
        // Both null checks let dispose run even when configure never ran or stopped before
        // creating the helpers.
        if (nodes != null) {
            for (int i = 0; i < nodes.length; i++) {
                graph.removeNode(nodes[i]);
                if (MATCHED_EXIT)
                    return;
            }
        }
        if (layouter != null) {
            layouter.unbind();
        }
    }
}
