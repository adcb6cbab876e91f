package app.config;

import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Shows one partition of a graph at a time: track(key) hides every node (with its edges) whose
 * partition, as the attributes give it, is not key; finish restores the whole graph.
 */
public class Tracker {
    private final Graph graph;
    private final Attributes partitionOf;
    private final RouteBuilder hider;

    public Tracker(Graph graph, Attributes partitionOf) {
        this.graph = graph;
        this.partitionOf = partitionOf;
        this.hider = new RouteBuilder(graph);
    }

    /**
     * Nothing is hidden before the first track.
     */
    public void begin() {
        hider.restoreAll();
    }

    public void track(Object partition) {
        hider.restoreAll();
        Bundle others = new Bundle();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            Object key = partitionOf.get(it.node());
            if (key == null ? partition != null : !key.equals(partition)) {
                others.add(it.node());
            }
        }
        hider.reduceNodeList(others);
    }

    public void finish() {
        hider.restoreAll();
    }

    public void end() {
        finish();
    }

    public void release() {
        finish();
    }
}
