package app.layout.grouping;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.routing.GroupingTree;

/**
 * The grouping of a graph as the organic layout's driver reads it: group nodes (inside the
 * grouping) at the top level (the current component), their content, and the arcs that leave or
 * enter a group's content from outside.
 */
public class ComponentIndex {
    private final GroupingTree tree;

    public ComponentIndex(Graph graph) {
        this.tree = GroupingTree.isApplicable(graph) ? new GroupingTree(graph) : null;
    }

    /**
     * Whether the node is a group node.
     */
    public boolean isInside(Node node) {
        return tree != null && tree.isGroupNode(node);
    }

    /**
     * The group the node lies in, null at the top level.
     */
    public Node componentOf(Node node) {
        return tree == null ? null : tree.parentOf(node);
    }

    /**
     * The top level, where the run places the groups.
     */
    public Node currentComponent() {
        return null;
    }

    /**
     * The content of the group at any depth.
     */
    public Bundle routeOf(Node group) {
        return tree == null ? new Bundle() : tree.getSubtree(group);
    }

    /**
     * The arcs from the group's content to nodes outside it.
     */
    public NodeList outEdges(Node group) {
        return crossing(group, true);
    }

    /**
     * The arcs from nodes outside the group's content into it.
     */
    public NodeList inEdges(Node group) {
        return crossing(group, false);
    }

    private NodeList crossing(Node group, boolean out) {
        NodeList result = new NodeList();
        Bundle content = routeOf(group);
        java.util.Set inside = new java.util.HashSet(content);
        for (NodeIterator it = content.newCursor(); it.hasCurrent(); it.next())
            if (out) {
                for (Arc a = it.node().getFirstOut(); a != null; a = a.getNextSource())
                    if (!inside.contains(a.getTarget()) && a.getTarget() != group)
                        result.add(a);
            } else {
                for (Arc a = it.node().getFirstIn(); a != null; a = a.getNextTarget())
                    if (!inside.contains(a.getSource()) && a.getSource() != group)
                        result.add(a);
            }
        return result;
    }

    public void clear() {
        if (tree != null)
            tree.release();
    }
}
