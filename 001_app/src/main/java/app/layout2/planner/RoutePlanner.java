package app.layout2.planner;

import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.GraphSource;
import app.layout2.LayoutGraph;
import app.layout2.Vertex;
import route.planner.TraversalOrder;

/**
 * Places the labels of a graph with the label planner {@link TraversalOrder}: those the data
 * provider registered under its name marks true, all labels when none is registered. Its mode is the
 * planner's optimization strategy; node labels take part while it is strict, edge labels while it is
 * compact. The other labels keep their places and count as obstacles.
 */
public class RoutePlanner implements CoreLayouter {
    private final TraversalOrder planner = new TraversalOrder();
    private Object name;
    private boolean strict = true;
    private boolean compact = true;

    public void setMode(byte mode) {
        planner.setStrategy(mode);
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setName(Object name) {
        this.name = name;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        Attributes marks = name == null ? null : graph.getAttributes(name);
        EdgeList nodeLabels = new EdgeList();
        EdgeList edgeLabels = new EdgeList();
        if (strict)
            for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
                GraphSource[] labels = graph.childNodesOf(it.node());
                for (int i = 0; i < labels.length; i++)
                    if (marks == null || marks.getBool(labels[i]))
                        nodeLabels.add(labels[i]);
            }
        if (compact)
            for (ArcIterator it = graph.arcs(); it.hasCurrent(); it.next()) {
                Vertex[] labels = graph.edgeArrayOf(it.arc());
                for (int i = 0; i < labels.length; i++)
                    if (marks == null || marks.getBool(labels[i]))
                        edgeLabels.add(labels[i]);
            }
        planner.route(graph, nodeLabels, edgeLabels);
    }
}
