package app.layout2.routing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

/**
 * The nesting of the nodes of a graph: which nodes are groups, and which group holds each node.
 * It is read from the graph attributes {@link LayoutKeys#NODE_ID} (the id of each node),
 * {@link LayoutKeys#PARENT_ID} (the id of the group a node lies in) and
 * {@link LayoutKeys#GROUP_NODE_KEY} (true for group nodes). Nodes without a parent lie at the top
 * level, whose parent is null.
 */
public class GroupingTree {
    /** Stays false: the do-while walks of this package's files end through their own breaks. */
    static boolean LOOP_FLAG;

    private final Graph graph;
    private final Map parents = new HashMap();
    private final Map children = new HashMap();
    private final List topLevel = new ArrayList();
    private final Attributes groupFlags;

    public GroupingTree(Graph graph) {
        this.graph = graph;
        Attributes ids = graph.getAttribute(LayoutKeys.NODE_ID);
        Attributes parentIds = graph.getAttribute(LayoutKeys.PARENT_ID);
        groupFlags = graph.getAttribute(LayoutKeys.GROUP_NODE_KEY);
        Map byId = new HashMap();
        if (ids != null)
            for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
                byId.put(ids.get(it.node()), it.node());
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            Node n = it.node();
            Object pid = parentIds == null ? null : parentIds.get(n);
            Node parent = pid == null ? null : (Node) byId.get(pid);
            if (parent == n)
                parent = null;
            parents.put(n, parent);
            List list = parent == null ? topLevel : childList(parent);
            list.add(n);
        }
    }

    private List childList(Node group) {
        List list = (List) children.get(group);
        if (list == null) {
            list = new ArrayList();
            children.put(group, list);
        }
        return list;
    }

    /**
     * Whether the graph describes any nesting at all.
     */
    public static boolean isApplicable(Graph graph) {
        return graph.getAttribute(LayoutKeys.PARENT_ID) != null || graph.getAttribute(LayoutKeys.GROUP_NODE_KEY) != null;
    }

    public Graph getGraph() {
        return graph;
    }

    public boolean isGroupNode(Node n) {
        return groupFlags != null && groupFlags.getBool(n) || children.containsKey(n);
    }

    /**
     * Whether the node is a group node, as those take no part where only plain nodes count.
     */
    public boolean contains(Node n) {
        return isGroupNode(n);
    }

    /**
     * The group the node lies in, or null at the top level.
     */
    public Node parentOf(Node n) {
        return (Node) parents.get(n);
    }

    /**
     * The root of the nesting, whose children are the top-level nodes: null.
     */
    public Node getRootNode() {
        return null;
    }

    /**
     * The nodes that lie directly in the group, or the top-level nodes for null.
     */
    public List childrenOf(Node group) {
        if (group == null)
            return new ArrayList(topLevel);
        List list = (List) children.get(group);
        return list == null ? new ArrayList() : new ArrayList(list);
    }

    /**
     * Whether the node lies in some group.
     */
    public boolean isGrouped(Node n) {
        return parentOf(n) != null;
    }

    /**
     * Forgets the nesting; the tree must not be used afterwards.
     */
    public void release() {
        parents.clear();
        children.clear();
        topLevel.clear();
    }

    /**
     * The nodes that lie directly in the group (the top-level nodes for null), as a node list.
     */
    public Bundle getChildren(Node group) {
        return new Bundle(childrenOf(group).iterator());
    }

    /**
     * The nodes that lie in the group at any depth (all nodes for null), parents before their
     * children.
     */
    public Bundle getSubtree(Node group) {
        Bundle result = new Bundle();
        List pending = childrenOf(group);
        for (int i = 0; i < pending.size(); i++) {
            Node n = (Node) pending.get(i);
            result.add(n);
            pending.addAll(childrenOf(n));
        }
        return result;
    }

    /**
     * The group the node lies in (its parent), or null at the top level.
     */
    public Node getRepresentative(Node n) {
        return parentOf(n);
    }

    /**
     * The ancestor of the node (or the node itself) that lies directly in the group, or null when
     * the node does not lie in the group at any depth.
     */
    public Node findGroup(Node n, Node group) {
        for (Node curr = n; curr != null; curr = parentOf(curr))
            if (parentOf(curr) == group)
                return curr;
        return null;
    }

    /**
     * The innermost group that holds both nodes at some depth, or null when only the top level
     * does.
     */
    public Node commonGroup(Node a, Node b) {
        for (Node group = parentOf(a); group != null; group = parentOf(group))
            if (findGroup(b, group) != null)
                return group;
        return null;
    }

    /**
     * The node together with everything that lies in it at any depth.
     */
    public Bundle groupOf(Node n) {
        Bundle result = getSubtree(n);
        result.addFirst(n);
        return result;
    }

    /**
     * Whether there is nothing to nest: the graph has no nodes or describes no nesting.
     */
    public static boolean isEmptyGraph(Graph graph) {
        return graph.isEmpty() || !isApplicable(graph);
    }

    /**
     * The arcs that leave the group: from a node that lies in it at any depth to one outside.
     */
    public NodeList outArcs(Node group) {
        return crossingArcs(group, true);
    }

    /**
     * The arcs that enter the group: from a node outside to one that lies in it at any depth.
     */
    public NodeList inArcs(Node group) {
        return crossingArcs(group, false);
    }

    private NodeList crossingArcs(Node group, boolean out) {
        NodeList result = new NodeList();
        for (NodeIterator it = getSubtree(group).newCursor(); it.hasCurrent(); it.next())
            for (ArcIterator arcs = out ? it.node().outEdges() : it.node().inEdges(); arcs.hasCurrent(); arcs.next()) {
                Node other = out ? arcs.getNode().getTarget() : arcs.getNode().getSource();
                if (other != group && findGroup(other, group) == null)
                    result.add(arcs.getNode());
            }
        return result;
    }
}
