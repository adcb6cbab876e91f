package app.partition;

import java.util.ArrayList;
import java.util.List;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeList;

/**
 * A substructure found by SubstructureFinder: its kind, its nodes and, for chains, the arcs along
 * it and its two ends.
 */
public class Result {
    public static final byte CHAIN = 0;
    public static final byte CYCLE = 1;
    public static final byte STAR = 2;
    public static final byte TREE = 3;
    public static final byte CLIQUE = 4;

    private final byte type;
    private final Bundle nodes;
    private final NodeList arcs;
    private final List ends = new ArrayList();

    Result(byte type, Bundle nodes) {
        this(type, nodes, new NodeList());
    }

    /**
     * A chain: its nodes in order along it and its arcs.
     */
    Result(byte type, NodeList path, NodeList arcs) {
        this(type, new Bundle(path.iterator()), arcs);
    }

    private Result(byte type, Bundle nodes, NodeList arcs) {
        this.type = type;
        this.nodes = nodes;
        this.arcs = arcs;
    }

    public byte getType() {
        return type;
    }

    /**
     * The nodes; a chain's in their order along it.
     */
    public Bundle getBundle() {
        return nodes;
    }

    /**
     * The arcs of a chain, in order.
     */
    public NodeList getNodes() {
        return arcs;
    }

    /**
     * The end nodes of a chain (none for a closed one).
     */
    public List getEnds() {
        return ends;
    }

    public Node getStart() {
        return nodes.isEmpty() ? null : nodes.getFirst();
    }

    public Node getEnd() {
        return nodes.isEmpty() ? null : nodes.getLast();
    }

    public String toString() {
        return "Result{type=" + type + ", nodes=" + nodes.size() + "}";
    }
}
