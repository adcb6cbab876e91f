package app.layout2;

import java.util.List;

import app.config.RouteBuilder;
import app.geom.DoubleInsets;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.routing.GroupingTree;
import app.layout2.routing.LayoutKeys;

/**
 * The grouping stage of the multi-stage layouter. On a grouped graph (see {@link GroupingTree})
 * the core layouter lays out the content of each group on its own, inner groups first: the nodes
 * lying directly in the group, each inner group as one node of the size it got, the rest of the
 * graph hidden. An inner group then moves with all it holds, and each group is fitted around its
 * nodes, its insets ({@link LayoutKeys#INSETS}) apart. Arcs between groups keep no bends. A graph
 * without groups goes to the core layouter as it is.
 */
public class GroupingStage extends DelegatingLayouter {
    public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
        if (!GroupingTree.isApplicable(graph)) {
            layoutCore(graph);
            return;
        }
        GroupingTree tree = new GroupingTree(graph);
        try {
            layoutGroup(graph, tree, null);
            for (ArcIterator c = graph.edges(); c.hasCurrent(); c.next())
                if (tree.parentOf(c.edge().getSource()) != tree.parentOf(c.edge().getTarget()))
                    graph.getEdgePoints(c.edge()).clear();
        } finally {
            tree.release();
        }
    }

    /**
     * Lays out the nodes lying directly in the group (the top-level nodes for null) and fits the
     * group around them.
     */
    private void layoutGroup(LayoutGraph graph, GroupingTree tree, Node group) {
        List children = tree.childrenOf(group);
        double[] before = new double[2 * children.size()];
        for (int i = 0; i < children.size(); i++) {
            Node child = (Node) children.get(i);
            if (!tree.childrenOf(child).isEmpty())
                layoutGroup(graph, tree, child);
            before[2 * i] = graph.getNodeX(child);
            before[2 * i + 1] = graph.getNodeY(child);
        }
        Bundle others = new Bundle();
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            if (tree.parentOf(c.node()) != group || c.node() == group)
                others.add(c.node());
        RouteBuilder hider = new RouteBuilder(graph);
        hider.reduceNodeList(others);
        try {
            layoutCore(graph);
        } finally {
            hider.reduceGraph();
        }
        for (int i = 0; i < children.size(); i++) {
            Node child = (Node) children.get(i);
            LayoutUtil.translate(graph, tree.getSubtree(child).newCursor(), graph.getNodeX(child) - before[2 * i], graph.getNodeY(child) - before[2 * i + 1]);
        }
        if (group != null && !children.isEmpty())
            fit(graph, group, children);
    }

    /**
     * Sets the group's box around the boxes of its nodes, its insets apart.
     */
    private static void fit(LayoutGraph graph, Node group, List members) {
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (int i = 0; i < members.size(); i++) {
            Node n = (Node) members.get(i);
            x0 = Math.min(x0, graph.getNodeX(n));
            y0 = Math.min(y0, graph.getNodeY(n));
            x1 = Math.max(x1, graph.getNodeX(n) + graph.getNodeWidth(n));
            y1 = Math.max(y1, graph.getNodeY(n) + graph.getNodeHeight(n));
        }
        Attributes insetsOf = graph.getAttribute(LayoutKeys.INSETS);
        DoubleInsets in = insetsOf == null ? null : (DoubleInsets) insetsOf.get(group);
        if (in == null)
            in = new DoubleInsets(0, 0, 0, 0);
        graph.setSize(group, x1 - x0 + in.left + in.right, y1 - y0 + in.top + in.bottom);
        graph.setLocation(group, x0 - in.left, y0 - in.top);
    }
}
