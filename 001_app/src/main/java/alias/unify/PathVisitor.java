/*
 * Orders the rank tree's leaf nodes by expanding ranks from the root. For each inner rank, the
 * inherited trackOrder fills a bundle, and each node in it names a child rank to expand next.
 * Leaves go straight into the caller's bundle. A MergeSession brackets the walk: new edges are
 * computed, representatives checked and the update visitor applied before it, then the replace
 * visitor is applied, new edges committed and the session unregistered.
 */
package alias.unify;

import app.config.RouteBuilder;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.model.KeyedNode;
import app.graph.model.TreeBuilder;
import app.layout3.OrderTracker;

/**
 * Traverses the rank tree and collects its leaves.
 */
public class PathVisitor extends OrderTracker {

    private Graph graph;

    private TreeBuilder rankings;

    private MergeSession layout;

    public PathVisitor(Graph graph2, TreeBuilder ranks) {
        this.graph = graph2;
        this.rankings = ranks;
    }

    /**
     * Puts all leaves into <code>output</code>.
     */
    public void trackOrder(Bundle output) {
        boolean toggle = PointsToState.toggle;
        MergeSession mover = new MergeSession(graph, rankings);
        mover.computeNewEdges();
        mover.checkEdgeRepresentatives();
        EdgeList stack = new EdgeList();
        Bundle bundle = new Bundle();
        RouteBuilder remover = new RouteBuilder(graph);
        mover.applyUpdateVisitor();
        stack.push(rankings.getRoot());
        for (; ; ) {
            // The loop ends once every pushed rank has been emitted or expanded.
            if (stack.isEmpty()) break;
            KeyedNode rank = (KeyedNode) stack.pop();
            if (toggle) return;
            // A leaf is emitted and never expanded, and continue pops the next rank.
            if (rank.isLeaf()) {
                Node node = rank.getKey();
                output.add(node);
                if (!toggle) continue;
            }
            // The rank is taken out of the session and parallel edges are dropped before the
            // inherited ordering runs; addNodeTo below puts the rank back after its children are
            // pushed.
            mover.removeNodeFrom(rank);
            remover.removeParallelEdges();
            bundle.clear();
            // The graph is set again on every iteration before super.trackOrder fills the cleared
            // bundle.
            setGraph(graph);
            super.trackOrder(bundle);
            NodeIterator cursor = bundle.newCursor();
            for (cursor.rewind(); ; ) {
                if (cursor.hasNext()) {
                    Node node = cursor.getFirst();
                    // Each returned node is mapped back to its rank in the tree, which is pushed
                    // for later expansion.
                    KeyedNode child = rankings.findNode(node);
                    stack.push(child);
                    cursor.next();
                    if (toggle) break;
                    if (!toggle) continue;
                }
                remover.removeQueuedEdges();
                mover.addNodeTo(rank);
                break;
            }
            if (toggle) break;
        }
        mover.applyReplaceVisitor();
        mover.commitNewEdges();
        mover.unregister();
    }
}
