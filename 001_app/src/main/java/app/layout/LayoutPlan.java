package app.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.group.GraphContext;
import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;

/**
 * Collects the nodes of a layout graph together with the hierarchy models
 * of its cluster shapes.
 */
final class LayoutPlan {
    private final Collection nodes;
    private final Collection groupNodes;
    private final Map nodeToGroup;

    LayoutPlan(Collection nodes, Collection groupNodes, Map nodeToGroup) {
        this.nodes = Collections.unmodifiableCollection(nodes);
        this.groupNodes = Collections.unmodifiableCollection(groupNodes);
        // The map is kept as passed, while both collections are exposed read-only.
        this.nodeToGroup = nodeToGroup;
    }

    public Collection getGraphEdges() {
        return nodes;
    }

    Collection getEntries() {
        return groupNodes;
    }

    Node getNode(HierarchyModel group) {
        return (Node) nodeToGroup.get(group);
    }

    /**
     * Returns null when the graph has no GraphContext, or when no cluster shape is found even
     * though plain nodes were collected.
     */
    static LayoutPlan create(TreeLayout position, EditableValue graph) {
        LayoutPlan mapping = null;

        GraphContext context = GraphContext.forGraph(graph);
        if (context != null) {
            Collection nodes = new ArrayList();
            Collection groupNodes = new ArrayList();
            Map nodeToGroup = new HashMap();
            NodeIterator it = position.createRootTraversal(graph, context);
            for (; it.hasNext(); it.next()) {
                Node u = it.getFirst();
                if (context.isGroupNode(u)) {
                    ConnectionEnd e = TreeLayout.getElement(graph, u);
                    // A group node drawn as a ClusterShape contributes only its HierarchyModel;
                    // neither it nor its children go into nodes.
                    if (e instanceof ClusterShape) {
                        HierarchyModel group = ((ClusterShape) e).getHierarchy();
                        groupNodes.add(group);
                        nodeToGroup.put(group, u);
                        continue;
                    }

                    // Any other group node is added together with all of its descendants.
                    nodes.add(u);
                    List stack = new ArrayList();
                    stack.add(u);

                    // stack-impl of recursion
                    while (!stack.isEmpty()) {
                        u = (Node) stack.remove(stack.size() - 1);
                        for (NodeIterator nit = context.childrenOf(u); nit.hasNext(); nit.next()) {
                            nodes.add(nit.getFirst());

                            // Nested group nodes are pushed so their children are collected too,
                            // depth-first from the last one pushed.
                            if (context.isGroupNode(nit.getFirst())) {
                                stack.add(nit.getFirst());
                            }
                        }
                    }
                } else {
                    nodes.add(u);
                }
            }

            if (!groupNodes.isEmpty()) {
                mapping = new LayoutPlan(nodes, groupNodes, nodeToGroup);
            }
        }

        return mapping;
    }
}
