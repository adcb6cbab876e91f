/*
 * Runs post-order walks over a MergeSession built on a graph and rank tree, either filling a
 * result list in one of two modes or checking for acyclicity. Every walk uses the same bracket:
 * compute new edges, check representatives, apply the update visitor, walk with a visitor, apply
 * the replace visitor, commit new edges. Static accessors expose the network, mode and result to
 * code in the same package.
 */
package alias.unify;

import app.graph.Graph;
import app.graph.NodeList;
import app.graph.model.Traversal;
import app.graph.model.TreeBuilder;

public class Sweeper {

    private Graph network;

    private TreeBuilder ranks;

    private MergeSession runner;

    private NodeList result;

    /**
     * Set by sweepForward or sweepBackward before sweepCore; checkAcyclic never sets it, so a
     * fresh sweeper holds 0, MODE_PRIMARY.
     */
    private int mode;

    private static final int MODE_PRIMARY = 0;

    private static final int MODE_SECONDARY = 1;

    public Sweeper(Graph graph, TreeBuilder ranks) {
        this.network = graph;
        this.ranks = ranks;
        // The session is created here, so finish must run once the sweeper is done to unregister
        // it.
        runner = new MergeSession(this.network, this.ranks);
        result = new NodeList();
    }

    public void finish() {
        runner.unregister();
    }

    public NodeList getResult() {
        return result;
    }

    /**
     * Each static helper uses a fresh sweeper and calls finish to unregister its MergeSession.
     */
    public static NodeList forwardSweep(Graph graph, TreeBuilder ranks) {
        Sweeper sweeper = new Sweeper(graph, ranks);
        sweeper.sweepForward();
        sweeper.finish();
        return sweeper.getResult();
    }

    public static NodeList backwardSweep(Graph graph, TreeBuilder ranks) {
        Sweeper sweeper = new Sweeper(graph, ranks);
        sweeper.sweepBackward();
        sweeper.finish();
        return sweeper.getResult();
    }

    public static boolean isAcyclic(Graph graph, TreeBuilder ranks) {
        Sweeper sweeper = new Sweeper(graph, ranks);
        boolean res = sweeper.checkAcyclic();
        sweeper.finish();
        return res;
    }

    /**
     * Runs a sweep in secondary mode.
     */
    private void sweepBackward() {
        mode = MODE_SECONDARY;
        sweepCore();
    }

    /**
     * Runs a sweep in primary mode.
     */
    private void sweepForward() {
        mode = MODE_PRIMARY;
        sweepCore();
    }

    /**
     * Runs a sweep and stores its result in [result].
     */
    private void sweepCore() {
        // Clearing first keeps repeated sweeps on one instance from piling up results.
        result.clear();
        runner.computeNewEdges();
        runner.checkEdgeRepresentatives();
        collectLayers();
        runner.commitNewEdges();
    }

    private void collectLayers() {
        runner.applyUpdateVisitor();
        // The walk sits between applyUpdateVisitor and applyReplaceVisitor, the same bracket
        // checkAcyclic uses.
        Traversal.walkPostOrder(new ResultCollector(this, null), runner);
        runner.applyReplaceVisitor();
    }

    /**
     * Checks whether the graph is acyclic.
     */
    private boolean checkAcyclic() {
        runner.computeNewEdges();
        runner.checkEdgeRepresentatives();
        runner.applyUpdateVisitor();
        CompletenessVisitor visitor = new CompletenessVisitor(this, null);
        Traversal.walkPostOrder(visitor, runner);
        runner.applyReplaceVisitor();
        runner.commitNewEdges();
        // The visitor's flag is read only after the session is restored and committed; result is
        // left untouched.
        return visitor.complete;
    }

    static Graph graphOf(Sweeper sweeper) {
        return sweeper.network;
    }

    static int modeOf(Sweeper sweeper) {
        return sweeper.mode;
    }

    static NodeList resultOf(Sweeper sweeper) {
        return sweeper.result;
    }
}
