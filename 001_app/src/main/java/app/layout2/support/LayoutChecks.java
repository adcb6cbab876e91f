package app.layout2.support;

import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupingTree;

/**
 * Tells the group nodes of a layout graph apart: a graph without groups is simple, and a checker
 * made for a graph with groups accepts its group nodes.
 */
public class LayoutChecks {
    private final GroupingTree tree;

    public LayoutChecks(LayoutGraph graph) {
        tree = new GroupingTree(graph);
    }

    /** Whether the graph has no group nodes. */
    public static boolean isSimple(LayoutGraph graph) {
        return !GroupingTree.isApplicable(graph);
    }

    /** Whether the node is a group node. */
    public boolean accepts(Node node) {
        return tree.isGroupNode(node);
    }

    /** Gives the grouping back to the graph. */
    public void release() {
        tree.release();
    }
}
