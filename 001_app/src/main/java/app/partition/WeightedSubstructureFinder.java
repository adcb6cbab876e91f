package app.partition;

import java.util.ArrayList;
import java.util.List;

import app.config.RouteBuilder;
import app.config.Tracker;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Finds stars: a hub with at least minSize leaves, nodes whose only neighbour is the hub. A leaf
 * has one arc; weighted, it may be joined to the hub by several.
 */
class WeightedSubstructureFinder extends BaseFinder {
    private int minSize = 2;
    private boolean weighted;

    void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    void setWeighted(boolean weighted) {
        this.weighted = weighted;
    }

    List collectRoutes(Graph graph) {
        List result = new ArrayList();
        RouteBuilder builder = new RouteBuilder(graph);
        prepare(graph, builder);
        List types = collectStarts(graph);
        Tracker tracker = types.size() > 1 ? new Tracker(graph, graph.getAttribute(SubstructureFinder.NODE_TYPE_KEY)) : null;
        for (Object type : types) {
            if (tracker != null)
                tracker.track(type);
            for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
                Node hub = it.node();
                Bundle star = new Bundle(hub);
                java.util.Set seen = new java.util.HashSet();
                for (Arc a = hub.getFirstOut(); a != null; a = a.getNextSource())
                    addLeaf(hub, a.getTarget(), star, seen);
                for (Arc a = hub.getFirstIn(); a != null; a = a.getNextTarget())
                    addLeaf(hub, a.getSource(), star, seen);
                if (star.size() - 1 >= minSize)
                    result.add(new Result(Result.STAR, star));
            }
        }
        if (tracker != null)
            tracker.finish();
        builder.restoreAll();
        return result;
    }

    private void addLeaf(Node hub, Node leaf, Bundle star, java.util.Set seen) {
        if (leaf != hub && seen.add(leaf) && isLeaf(leaf, hub))
            star.add(leaf);
    }

    /**
     * Whether the hub is the node's only neighbour (by one arc unless weighted).
     */
    private boolean isLeaf(Node node, Node hub) {
        if (!weighted && node.getDegree() != 1)
            return false;
        for (Arc a = node.getFirstOut(); a != null; a = a.getNextSource())
            if (a.getTarget() != hub)
                return false;
        for (Arc a = node.getFirstIn(); a != null; a = a.getNextTarget())
            if (a.getSource() != hub)
                return false;
        return node.getDegree() > 0;
    }
}
