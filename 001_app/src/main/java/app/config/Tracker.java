package app.config;

import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Shows one partition of a graph at a time: track(key) hides every node (with its edges) whose
 * partition, as the attributes give it, is not key; finish restores the whole graph. Partitions
 * are also shown and hidden one by one: run hides every node, position shows a partition's nodes
 * (with the hidden edges between shown nodes), unposition hides them again.
 */
public class Tracker {
    private final Graph graph;
    private Attributes partitionOf;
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

    /**
     * Reads the partitions from the given attributes from now on.
     */
    public void attach(Attributes partitionOf) {
        this.partitionOf = partitionOf;
    }

    public void run() {
        hider.reduceNodeList(new Bundle(graph.nodes()));
    }

    public void position(Object partition) {
        hider.reduceNodeList(members(hider.nodeIterator(), partition), true);
    }

    public void unposition(Object partition) {
        hider.reduceNodeList(members(graph.nodes(), partition));
    }

    private Bundle members(NodeIterator nodes, Object partition) {
        Bundle members = new Bundle();
        for (; nodes.hasCurrent(); nodes.next())
            if (partition.equals(partitionOf.get(nodes.node())))
                members.add(nodes.node());
        return members;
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
