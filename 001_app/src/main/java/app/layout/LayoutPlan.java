package app.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.group.GraphContext;
import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;

/**
 * The tables TreeLayout lays out: the table of each top-level table node of a graph, in the graph's
 * order, and the other top-level nodes, which the layout puts into the grid below the tables.
 */
final class LayoutPlan {
    private final Map nodes = new LinkedHashMap();
    private final List others = new ArrayList();

    /** The plan of the graph's table nodes, or null when it has none. */
    static LayoutPlan create(TreeLayout layout, EditableValue graph) {
        LayoutPlan plan = new LayoutPlan();
        for (NodeIterator it = layout.createRootTraversal(graph, GraphContext.of(graph)); it.hasNext(); it.advance()) {
            Node node = it.node();
            ConnectionEnd element = TreeLayout.getElement(graph, node);
            if (element instanceof ClusterShape) {
                plan.nodes.put(((ClusterShape) element).getHierarchy(), node);
            } else {
                plan.others.add(node);
            }
        }
        return plan.nodes.isEmpty() ? null : plan;
    }

    Collection getEntries() {
        return nodes.keySet();
    }

    Node getNode(HierarchyModel entry) {
        return (Node) nodes.get(entry);
    }

    /** The top-level nodes that are no table nodes. */
    Collection getGraphEdges() {
        return others;
    }
}
