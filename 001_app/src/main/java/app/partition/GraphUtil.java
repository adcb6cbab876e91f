package app.partition;

import java.util.ArrayList;
import java.util.List;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Structural queries on graphs.
 */
public final class GraphUtil {
    private GraphUtil() {
    }

    public static boolean isPlanar(Graph graph) {
        return new app.layout3.PlanarityTester().isPlanar(graph);
    }

    /**
     * The nodes of each connected component, arcs taken in either direction; components in the
     * order of their first node, nodes in the order they are reached.
     */
    public static Bundle[] connectedComponents(Graph graph) {
        List result = new ArrayList();
        java.util.Set seen = new java.util.HashSet();
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            Node start = c.getFirst();
            if (!seen.add(start))
                continue;
            List reached = new ArrayList();
            reached.add(start);
            for (int k = 0; k < reached.size(); k++) {
                Node v = (Node) reached.get(k);
                for (Arc a = v.firstOutEdge(); a != null; a = a.nextOut())
                    if (seen.add(a.getTarget()))
                        reached.add(a.getTarget());
                for (Arc a = v.firstInEdge(); a != null; a = a.nextIn())
                    if (seen.add(a.getSource()))
                        reached.add(a.getSource());
            }
            Bundle component = new Bundle(reached.iterator());
            result.add(component);
        }
        return (Bundle[]) result.toArray(new Bundle[result.size()]);
    }

    /**
     * The arcs of each biconnected component, components in the order they are completed; a
     * self-loop belongs to none.
     */
    public static app.graph.NodeList[] nodeLists(Graph graph) {
        app.graph.CapacityMap component = graph.newCapacityMap();
        app.graph.IntMap articulation = graph.newIntMap();
        app.graph.NodeList[] lists = splitComponents(graph, component, labelComponents(graph, component, articulation));
        graph.disposeMap(component);
        graph.disposeMap(articulation);
        return lists;
    }

    /**
     * Numbers the biconnected components into the arc map, in the order they are completed (a
     * self-loop gets -1), and marks the articulation nodes true in the node map; returns the count.
     */
    public static int labelComponents(Graph graph, app.graph.CapacityMap componentOf, app.graph.IntMap articulation) {
        ComponentFinder finder = new ComponentFinder(componentOf, articulation);
        finder.begin(graph);
        return finder.componentCount;
    }

    /**
     * The arcs of each of the count components numbered in the arc map.
     */
    public static app.graph.NodeList[] splitComponents(Graph graph, app.graph.CapacityMap componentOf, int count) {
        app.graph.NodeList[] lists = new app.graph.NodeList[count];
        for (int i = 0; i < lists.length; i++)
            lists[i] = new app.graph.NodeList();
        for (app.graph.ArcIterator c = graph.edges(); c.hasCurrent(); c.next()) {
            int index = componentOf.getInt(c.getNode());
            if (index >= 0)
                lists[index].add(c.getNode());
        }
        return lists;
    }

    /**
     * Numbers the connected components (as {@link #connectedComponents}) from 0 into the map and
     * returns their count.
     */
    public static int countComponents(Graph graph, app.graph.IntMap componentOf) {
        Bundle[] components = connectedComponents(graph);
        for (int i = 0; i < components.length; i++)
            for (NodeIterator c = components[i].newCursor(); c.hasCurrent(); c.next())
                componentOf.setInt(c.getFirst(), i);
        return components.length;
    }

    /**
     * Numbers the connected components into the map (as {@link #countComponents}); returns their
     * count.
     */
    public static int fill(Graph graph, app.graph.IntMap componentOf) {
        return countComponents(graph, componentOf);
    }

    /**
     * Numbers the biconnected components into the arc map (a self-loop gets -1); returns their
     * count.
     */
    public static int fill(Graph graph, app.graph.CapacityMap componentOf) {
        for (app.graph.ArcIterator c = graph.edges(); c.hasCurrent(); c.next())
            componentOf.setInt(c.getNode(), -1);
        app.graph.NodeList[] lists = nodeLists(graph);
        for (int i = 0; i < lists.length; i++)
            for (Object a : lists[i])
                componentOf.setInt((app.graph.Arc) a, i);
        return lists.length;
    }

    /**
     * Gives the target graph the data registered at the source graph, under the same keys.
     */
    public static void copyAttributes(Graph source, Graph target) {
        Object[] keys = source.getAttributeKeys();
        for (int i = 0; i < keys.length; i++)
            target.setAttribute(keys[i], source.getAttribute(keys[i]));
    }

    /**
     * The arcs that add nothing to the order of the nodes: the self-loops.
     */
    public static app.graph.NodeList findRedundantEdges(Graph graph) {
        app.graph.NodeList loops = new app.graph.NodeList();
        for (app.graph.ArcIterator c = graph.edges(); c.hasCurrent(); c.next())
            if (c.getNode().isLoop())
                loops.add(c.getNode());
        return loops;
    }

    /**
     * Makes the graph biconnected with new arcs and returns them, for a caller that removes them
     * again: the components are joined first ({@link #collectIsolated}); then, where the graph has
     * articulation nodes, one node of each leaf block (a biconnected component with a single
     * articulation node) that is no articulation node is joined to that of the next leaf block,
     * the last to the first when there are more than two.
     */
    public static app.graph.NodeList collectLeaves(Graph graph) {
        app.graph.NodeList arcs = collectIsolated(graph);
        if (graph.nodeCount() < 3)
            return arcs;
        app.graph.CapacityMap component = graph.newCapacityMap();
        app.graph.IntMap articulation = graph.newIntMap();
        app.graph.NodeList[] blocks = splitComponents(graph, component, labelComponents(graph, component, articulation));
        List ends = new ArrayList();
        for (int i = 0; i < blocks.length; i++) {
            java.util.Set cuts = new java.util.HashSet();
            Node free = null;
            for (app.graph.ArcIterator c = blocks[i].listCursor(); c.hasCurrent(); c.next()) {
                Node[] ends2 = {c.getNode().getSource(), c.getNode().getTarget()};
                for (int k = 0; k < 2; k++)
                    if (articulation.getBool(ends2[k]))
                        cuts.add(ends2[k]);
                    else if (free == null)
                        free = ends2[k];
            }
            if (cuts.size() == 1 && free != null)
                ends.add(free);
        }
        graph.disposeMap(component);
        graph.disposeMap(articulation);
        for (int i = 0; ends.size() > 1 && i < ends.size() && (i < ends.size() - 1 || ends.size() > 2); i++)
            arcs.add(graph.createArc((Node) ends.get(i), (Node) ends.get((i + 1) % ends.size())));
        return arcs;
    }

    /**
     * Makes the graph connected with new arcs and returns them, for a caller that removes them
     * again ({@link Routes#forwardRoutes}).
     */
    public static app.graph.NodeList collectIsolated(Graph graph) {
        return Routes.forwardRoutes(graph);
    }

    /**
     * The nodes reached from the given nodes along the arcs' directions in at most the given
     * number of steps, the given nodes among them, in the order they are reached.
     */
    public static Bundle collectReachable(Graph graph, Bundle starts, int depth) {
        Bundle reached = new Bundle();
        boolean[] seen = new boolean[graph.nodeCapacity()];
        List level = new ArrayList();
        for (NodeIterator it = starts.newCursor(); it.hasCurrent(); it.next())
            if (!seen[it.getFirst().getIndex()]) {
                seen[it.getFirst().getIndex()] = true;
                reached.add(it.getFirst());
                level.add(it.getFirst());
            }
        for (int step = 0; step < depth && !level.isEmpty(); step++) {
            List next = new ArrayList();
            for (int i = 0; i < level.size(); i++)
                for (Arc a = ((Node) level.get(i)).getFirstOut(); a != null; a = a.nextOut())
                    if (!seen[a.getTarget().getIndex()]) {
                        seen[a.getTarget().getIndex()] = true;
                        reached.add(a.getTarget());
                        next.add(a.getTarget());
                    }
            level = next;
        }
        return reached;
    }

    /**
     * The dummy nodes of a layout graph: the nodes without extent (width and height 0), which
     * stand for points of arcs rather than for nodes of the drawing.
     */
    public static Bundle collectDummyNodes(app.layout2.LayoutGraph graph) {
        Bundle dummies = new Bundle();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            if (graph.getNodeWidth(it.node()) == 0 && graph.getNodeHeight(it.node()) == 0)
                dummies.add(it.node());
        return dummies;
    }
}
