/*
 * Wraps another ClusterAlgorithm and delegates applicability to it. For an unfinished candidate,
 * apply runs the core with the iteration count lowered by one, when allowed, and restores the
 * count afterwards. After a successful run, every node's label chain is walked to collect all
 * labels that other labels point to. Each node holding such a label has that label marked and
 * replaced by a new NodeLabel built from it.
 */
package app.partition;

import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import java.util.HashSet;

class SortedAlgorithm implements ClusterAlgorithm {
    private final ClusterAlgorithm core;

    SortedAlgorithm(ClusterAlgorithm core) {
        this.core = core;
    }

    public boolean isApplicable(Candidate candidate) {
        return this.core.isApplicable(candidate);
    }

    public boolean apply(Graph graph, IntMap labels, Candidate candidate) {
        // A finished candidate bypasses both the iteration adjustment and the label rewrite.
        if (candidate.isFinished()) return this.core.apply(graph, labels, candidate);

        int iterations = candidate.getIterations();
        // Iterations drop by one only while below the node count and above the limit; with 5
        // iterations, limit 3 and 10 nodes the core sees 4, and 5 is restored after the call
        // whether or not it applied.
        if (iterations < graph.nodeCount() && iterations > candidate.getLimit()) candidate.setIterations(iterations - 1);
        boolean applied = this.core.apply(graph, labels, candidate);
        candidate.setIterations(iterations);
        if (!applied) return false;

        HashSet successors = new HashSet();

        // Collect every label that follows a node's label in its chain
        NodeIterator iterator;
        for (iterator = graph.nodeIterator(); iterator.hasCurrent(); iterator.next()) {
            Node key = iterator.getFirst();
            // The walk starts at the parent, so a label enters the set only when another label
            // points to it; every node must hold a NodeLabel here.
            NodeLabel currentLabel = ((NodeLabel) labels.get(key)).getParent();
            if (Flags.guard) return false;
            // The walk stops at the first label already in the set, since the rest of that chain
            // was added when it was first reached.
            while (currentLabel != null && successors.add(currentLabel)) {
                currentLabel = currentLabel.getParent();
            }
        }
        iterator = graph.nodeIterator();

        while (iterator.hasCurrent()) {
            Node node = iterator.getFirst();
            NodeLabel label = (NodeLabel) labels.get(node);
            // Labels referenced from another label are marked and replaced by a copy
            if (successors.contains(label)) {
                label.marked = true;
                // The old label stays in the chains that point to it, now marked, while the node
                // holds a new NodeLabel built from it.
                labels.set(node, new NodeLabel(label));
            }
            iterator.next();
            if (Flags.guard) return true;
        }
        return true;
    }

    public String toString() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("ReplaceInnerOrigNodes{core=").append(this.core).append('}');
        return buffer.toString();
    }
}
