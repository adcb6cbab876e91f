package alias.unify;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.NodeList;
import app.graph.model.TreeBuilder;
import app.layout.orthogonal.SegmentKeys;
import app.layout.segment.NodeBounds;
import app.layout3.LayoutPlan;
import app.layout3.OrthogonalEmbedding;
import app.partition.Flags;
import app.partition.GraphUtil;
import app.sweep.LayoutListener;
import app.sweep.LayoutStage;
import app.graph.CapacityMap;

/**
 * Manages the layout of a points-to graph. Orchestrates the other classes.
 */
public class LayoutRunner implements LayoutPlan, LayoutStage {

    private Graph network;

    private TreeBuilder ranks;

    private OrthogonalEmbedding nodeInfo;

    private PointsToState layoutGraph;

    private NodeList inputGraph;

    private NodeList subgraphs;

    /**
     * Holds ALGO_BASIC or ALGO_ADVANCED. Any other value makes createAlgorithm throw.
     */
    private int algorithm = 0;

    private boolean enabled = true;

    private boolean constrained = false;

    public static final int ALGO_BASIC = 0;
    public static final int ALGO_ADVANCED = 1;

    /**
     * Set at the start of layout(). The deadline is compared against the milliseconds elapsed
     * since this moment.
     */
    private long startTime;

    private Flags timer;

    // Default: no limit
    private long deadline = Long.MAX_VALUE;

    public LayoutRunner(PointsToState graph, NodeList result) {
        setGraph(graph);
        this.inputGraph = result;
    }

    /**
     * nodeInfo must be set through setContext before finish or layout is called.
     */
    public void finish() {
        nodeInfo.reset();
    }

    public long getTimeLimit() {
        return deadline;
    }

    /**
     * The value is a duration in milliseconds counted from the start of layout(), not a clock
     * time. Long.MAX_VALUE disables the limit.
     */
    public void setTimeLimit(long value) {
        deadline = value;
    }

    public void setGraph(PointsToState value) {
        layoutGraph = value;
        this.network = layoutGraph.getGraph();
        this.ranks = layoutGraph.getPartition();
    }

    public void setContext(OrthogonalEmbedding value) {
        nodeInfo = value;
    }

    public PointsToState getGraph() {
        return layoutGraph;
    }

    /**
     * Sets the algorithm to be used for subgraph removal.
     * 
     * @see #ALGO_ADVANCED
     * @see #ALGO_BASIC
     */
    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setConstrained(boolean value) {
        constrained = value;
    }

    public boolean isConstrained() {
        return constrained;
    }

    /**
     * Collects the connected components of the network that have more than
     * one element.
     */
    private NodeList collectSubgraphs() {
        boolean toggle = PointsToState.toggle;
        NodeList subgraphs = new NodeList();
        NodeList[] comps = GraphUtil.nodeLists(network);
        for (int i = 0; i < comps.length; i++) {
            NodeList component = comps[i];
            // With the flag set, the first component itself is returned instead of the list of
            // larger components.
            if (toggle) return component;
            // Single-node components are dropped.
            if (component.size() > 1) {
                subgraphs.splice(component);
            }
            if (toggle) break;
        }
        return subgraphs;
    }

    /**
     * Runs all layout steps on the current graph.
     */
    public void layout() {
        boolean toggle = PointsToState.toggle;
        // Recorded before any step runs, so hasTimeLeft measures the whole layout.
        startTime = System.currentTimeMillis();
        timer = Flags.forGraph(nodeInfo.getGraph());
        // Store all edges
        Arc[] allEdges = nodeInfo.getGraph().getArcArray();
        // Set internal layout state
        layoutGraph.setSolver(nodeInfo);
        // Check for cancel
        timer.isCancelled();
        // Build a list of all subgraphs
        NodeList subgraphs0 = collectSubgraphs();
        // Check for cancel
        timer.isCancelled();
        // Run the selected subgraph removal algo
        LayoutStrategy algo = createAlgorithm();
        algo.initialize(layoutGraph);
        this.subgraphs = algo.getResult();
        // rebuildSubgraph reads and replaces this.subgraphs. The plain list produced by the
        // strategy is therefore overwritten.
        if (algorithm == ALGO_ADVANCED) {
            rebuildSubgraph(subgraphs);
        }
        // Check for cancel
        timer.isCancelled();
        // Apply path search
        PathSearch.collectEdgesOf(layoutGraph);
        // Check for cancel
        timer.isCancelled();
        // Merge chains before compaction
        ChainMerger.apply(layoutGraph);
        // Check for cancel
        timer.isCancelled();
        layoutGraph.finish();
        // Check for cancel
        timer.isCancelled();
        // Compaction
        Compactor compactor = new Compactor(layoutGraph);
        compactor.setEnabled(enabled);
        compactor.compactAll(subgraphs);
        compactor.finish();
        // Run the swap optimizer?
        if (hasTimeLeft(network) && constrained) {
            // Runs only when constrained and time remains. It uses subgraphs0, the components
            // collected before the removal algorithm ran.
            SwapOptimizer optimizer = new SwapOptimizer(layoutGraph);
            optimizer.processEdges(subgraphs0);
        }
        layoutGraph.registerListener();
        // Copy layout into input graph
        FlowUtils.redirectEdges(layoutGraph, inputGraph);
        // Copy segment weights onto the figures of all edges
        for (int i = 0; i < allEdges.length; i++) {
            // allEdges was read before the layout steps ran, so the weights go onto the figures of
            // those edges.
            Arc edge = allEdges[i];
            NodeList figure = layoutGraph.getFigure(edge);
            applyWeights(edge, figure);
            if (listener != null && figure != null) {
                // Only a positive listener weight is overwritten, and the new value counts only
                // segments that were not dropped.
                if (listener.getWeight(edge) > 0) {
                    figure = filterRemoved(figure);
                    listener.setWeight(edge, figure.size());
                }
            }
            if (toggle) {
                Graph.debugFlag = !Graph.debugFlag;
                break;
            }
        }
    }

    /**
     * Reports whether the swap optimizer may still run: not cancelled and,
     * for graphs with at least 20 edges and a deadline, within the deadline.
     */
    private boolean hasTimeLeft(Graph graph) {
        if (timer.isCancelled()) return false;
        // Graphs with fewer than 20 edges are never cut short by the deadline, only by
        // cancellation.
        if (graph.getEdgeCount() >= 20 && deadline != Long.MAX_VALUE) {
            long delta = System.currentTimeMillis() - startTime;
            // Example: with startTime 1000, a current time of 1500 and a deadline of 500, delta is
            // 500 and the method returns false.
            if (deadline <= delta) return false;
        }
        return true;
    }

    private NodeList filterRemoved(NodeList nodes) {
        boolean toggle = PointsToState.toggle;
        // A null figure yields null, which applyWeights treats as nothing to do.
        if (nodes == null) return null;
        NodeList result = new NodeList();
        ArcIterator cursor = nodes.listCursor();
        while (cursor.hasNext()) {
            Arc segment = cursor.getNode();
            if (!layoutGraph.isRemoved(segment)) {
                result.add(segment);
            }
            cursor.next();
            if (toggle) break;
        }
        return result;
    }

    /**
     * Copies an edge's bounds onto every segment of its figure. All segments
     * but the first get a zero first value, all but the last a zero last value.
     */
    private void applyWeights(Arc source, NodeList figure) {
        boolean toggle = PointsToState.toggle;
        CapacityMap map = (CapacityMap) network.getAttributes(SegmentKeys.NODE_BOUNDS);
        NodeBounds bounds = (NodeBounds) map.get(source);
        // The figure is filtered first so that "first" and "last" refer to surviving segments.
        // Example: with three segments, the middle one gets zero at both ends, and a lone segment
        // keeps both values.
        figure = filterRemoved(figure);
        if (bounds == null || figure == null) return;
        int i = 0;
        ArcIterator cursor = figure.listCursor();
        while (cursor.hasNext()) {
            // Each segment gets its own copy, so zeroing an end does not change the edge's own
            // bounds.
            NodeBounds segmentBounds = bounds.copy();
            if (i > 0) {
                segmentBounds.setFirstSegment(0.0);
            }
            if (i < figure.size() - 1) {
                segmentBounds.setLastSegment(0.0);
            }
            map.set(cursor.getNode(), segmentBounds);
            cursor.next();
            ++i;
            if (toggle) break;
        }
    }

    private LayoutStrategy createAlgorithm() {
        switch (algorithm) {
        case ALGO_ADVANCED:
            return new FlowFinder();
        case ALGO_BASIC:
            return new FlowCollector();
        }
        throw new RuntimeException("Bad subgraph algorithm!");
    }

    /**
     * Removes the collapsed edges from the network, restores the edges of the
     * current result and recomputes the result with the basic algorithm.
     */
    private void rebuildSubgraph(NodeList subgraphs) {
        boolean toggle = PointsToState.toggle;
        layoutGraph.finish();
        // An acyclic graph is laid out directly and this.subgraphs is left unchanged.
        if (Sweeper.isAcyclic(network, ranks)) {
            // nothing to rebuild for an acyclic graph
            layoutGraph.registerListener();
            return;
        }
        Arc[] edges = network.getArcArray();
        for (int i = 0; i < edges.length; i++) {
            Arc edge = edges[i];
            if (toggle) break;
            // Collapsed edges are removed before the previous result's edges are added back.
            if (layoutGraph.isCollapsed(edge)) {
                network.removeArc(edge);
            }
        }
        ArcIterator cursor = this.subgraphs.listCursor();
        for (; ; ) {
            if (cursor.hasNext()) {
                Arc edge = cursor.getNode();
                network.reInsertEdge(edge);
                cursor.next();
                if (toggle) break;
                continue;
            }
            this.subgraphs = null;
            // This change to the algorithm field persists, so later layout() calls also use the
            // basic algorithm.
            setAlgorithm(0); // step 2 always uses basic algorithm
            break;
        }
        LayoutStrategy solver2 = createAlgorithm();
        solver2.initialize(layoutGraph);
        this.subgraphs = solver2.getResult();
    }

    private LayoutListener listener;

    public void setListener(LayoutListener aListener) {
        listener = aListener;
    }

    public LayoutListener getListener() {
        return listener;
    }
}
