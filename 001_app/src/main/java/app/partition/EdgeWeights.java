package app.partition;

import java.util.Arrays;
import java.util.Vector;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeList;

/**
 * The k shortest paths from a source to a target, in the manner of Eppstein: a shortest-path tree
 * to the target, the sidetracks (arcs off the tree, as long as the detour they make), and for
 * every node a heap of the sidetracks met on its way to the target. PathSearch walks these heaps
 * and gives the paths in the order of their length.
 */
class EdgeWeights {
    private final Graph graph;
    private final Attributes weights;
    private Arc[] labels;
    private Community[] communities;
    private CapacityMap lengths;
    private CapacityMap marks;

    EdgeWeights(Graph graph, Attributes weights) {
        this.graph = graph;
        this.weights = weights;
    }

    /**
     * A search for at most maxPaths paths, giving up after stepLimit steps. The search takes one
     * step a path and stops past its step limit, so the path count bounds the steps.
     */
    PathSearch search(Node source, Node target, int maxPaths, int stepLimit) {
        return new PathSearch(this, graph, weights, source, target, maxPaths, Math.min(maxPaths, stepLimit));
    }

    static void initLabels(EdgeWeights w, Arc[] labels) {
        w.labels = labels;
    }

    static void initCommunities(EdgeWeights w, Community[] communities) {
        w.communities = communities;
    }

    static void initLengths(EdgeWeights w, CapacityMap lengths) {
        w.lengths = lengths;
    }

    static void initMarks(EdgeWeights w, CapacityMap marks) {
        w.marks = marks;
    }

    static Community[] communities(EdgeWeights w) {
        return w.communities;
    }

    /**
     * The detour of each sidetrack: its weight less what it saves on the way to the target.
     */
    static CapacityMap lengths(EdgeWeights w) {
        return w.lengths;
    }

    static CapacityMap marks(EdgeWeights w) {
        return w.marks;
    }

    static Attributes weightsOf(EdgeWeights w) {
        return w.lengths;
    }

    /**
     * Appends the tree arcs from node from up to node to (the arcs each node is reached by on
     * its way to the target).
     */
    void collectPath(Node from, Node to, IntMap reachedBy, NodeList result) {
        for (Node n = from; n != to; ) {
            Arc a = (Arc) reachedBy.get(n);
            if (a == null)
                return;
            result.add(a);
            n = a.getTarget();
        }
    }

    /**
     * Builds the heap of the node of the given index, whose next node on the way to the target
     * has the other index (-1 for the target): the node's own sidetracks, best first, inserted into
     * the next node's heap without changing it.
     */
    void setPredecessorIndex(int nodeIndex, int nextIndex) {
        Node node = nodeOf(nodeIndex);
        Vector own = new Vector();
        for (Arc a = node.getFirstOut(); a != null; a = a.getNextSource())
            if (marks.getBool(a))
                own.add(a);
        own.sort(new ValueComparator(this));
        Community next = nextIndex < 0 ? null : communities[nextIndex];
        if (own.isEmpty()) {
            communities[nodeIndex] = next;
            return;
        }
        Arc best = (Arc) own.remove(0);
        communities[nodeIndex] = insert(new Community(best, own), next);
    }

    private Node nodeOf(int index) {
        for (Node n : graph.getNodeArray())
            if (n.getIndex() == index)
                return n;
        throw new IllegalArgumentException("No node " + index);
    }

    /**
     * Inserts the node into the heap without changing it: the nodes on the way are copied.
     */
    private Community insert(Community node, Community heap) {
        if (heap == null)
            return node;
        if (lengths.getDouble(node.arc) < lengths.getDouble(heap.arc)) {
            node.left = heap;
            return node;
        }
        Community copy = heap.copy();
        copy.left = insert(node, heap.right);
        copy.right = heap.left;
        return copy;
    }
}
