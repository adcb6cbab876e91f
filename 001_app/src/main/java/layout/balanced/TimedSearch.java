package layout.balanced;

import java.util.HashSet;

import app.config.IntMaps;
import app.config.RouteBuilder;
import app.config.Tracker;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.PathIterator;
import app.partition.Acyclicizer;
import app.partition.GraphUtil;
import app.partition.LayerSpreadUtil;
import app.partition.Topological;
import app.layout2.LayoutGraph;
import layout.ports.placement.EdgeEmitter;
import layout.ports.placement.LayererHost;
import layout.ports.placement.NodeEdgeInfoProvider;
import layout.ports.placement.Rows;

/**
 * Layerer that removes edges until the graph is acyclic and then assigns layers to every
 * connected component, optionally using edge weights taken from the graph's attributes.
 */
public class TimedSearch implements Layerer, LayererHost {
    /** The edge weights used by the current run, or <code>null</code>. */
    protected Attributes weights;
    /** The epsilon used to detect near-zero edge weights. */
    private static final double EPSILON = 0.001;
    /** The key of the attributes used as edge weights, or <code>null</code>. */
    protected Object context;
    /** The maximum duration handed to the layer spreading. */
    private long maxDuration = Long.MAX_VALUE;
    /** Whether the repeating mode is enabled. */
    private boolean repeating;

    public TimedSearch() {
        this(null);
    }

    /**
     * @param context the key of the attributes used as edge weights, or <code>null</code>
     */
    public TimedSearch(Object context) {
        this.context = context;
    }

    /**
     * Returns whether the repeating mode is enabled.
     *
     * @return  whether the repeating mode is enabled
     */
    public boolean isRepeating() {
        return repeating;
    }

    /**
     * Sets whether the repeating mode is enabled.
     *
     * @param repeating  the desired repetition setting
     */
    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    /**
     * Returns the maximum duration handed to the layer spreading.
     *
     * @return  the maximum duration
     */
    public long getMaxDuration() {
        return maxDuration;
    }

    /**
     * Sets the maximum duration handed to the layer spreading.
     *
     * @param maxDuration the maximum duration, must be non-negative
     */
    public void setMaxDuration(long maxDuration) {
        // A negative duration is rejected, so the value handed to the layer spreading is never
        // negative. The default is Long.MAX_VALUE.
        if(maxDuration < 0)
            throw new IllegalArgumentException("Maximum duration must be non-negative: " + maxDuration);
        this.maxDuration = maxDuration;
    }

    /**
     * Assigns layers using the weights found under <code>context</code>, if any.
     * @param source the graph to layer
     * @param output the map for the layer numbers
     * @param sources list that receives the removed edges
     * @return the value computed by <code>solveWithWeights</code>
     */
    public int solve(LayoutGraph source, IntMap output, NodeList sources) {
        // When the context is null, no weights are used.
        return solveWithWeights(source, output, sources, (context != null ? source.getAttributes(context) : null));
    }

    /**
     * The layering as the layered layouts take it: {@link #solve}, then the removed edges back in the
     * graph, those that point to a lower layer turned and listed.
     */
    public int assignLayers(LayoutGraph graph, IntMap layers, NodeList reversedEdges) {
        NodeList removed = new NodeList();
        int count = solve(graph, layers, removed);
        for (ArcIterator it = removed.listCursor(); it.hasCurrent(); it.next())
            graph.reInsertEdge(it.getNode());
        reversedEdges.splice(EdgeReversal.collectReversedEdges(graph, layers));
        return count;
    }

    /**
     * Assigns layers to every connected component of the graph in turn.
     *
     * @param source the graph to layer
     * @param output a map where layers get deposited
     * @param sources a list that receives the removed edges
     * @param weights the edge weights, or <code>null</code>
     * @return the largest bound computed over all components
     */
    public int solveWithWeights(LayoutGraph source, IntMap output, NodeList sources, Attributes weights) {
        this.weights = weights;
        boolean repeat = isRepeating();
        CapacityMap undone;
        IntMap allSources;
        if (repeat) {                   // maps used by the repeating mode
            allSources = source.newIntMap();
            undone = source.newCapacityMap();
        }
        else {
            allSources = null;
            undone = null;
        }
        IntMap compNum = source.newIntMap();
        // With no components the loop never runs, and 0 is returned.
        int bound = 0, compCount = GraphUtil.countComponents(source, compNum);
        Tracker tracker = new Tracker(source, compNum);
        
        for(int compId = 0; compId < compCount; compId++) {
            tracker.track(new Integer(compId));
            
            propagateRound(source, sources, allSources, undone);
            
            int comp = computeBound(source, output);

            // The result is the largest bound of any single component, not their sum.
            bound = Math.max(bound, comp);
        }

        tracker.finish();
        source.releaseMap(compNum);
        
        // release the maps of the repeating mode
        if (repeat) {
            source.releaseMap(undone);
            source.releaseMap(allSources);
        }

        return bound;
    }

    /**
     * Makes the current component acyclic, either with <code>runPass</code> in repeating mode or with <code>collect</code>.
     * @param source the graph to layer
     * @param sources a list that receives the removed edges
     * @param allSources map from target nodes to the edges reaching them
     * @param undone edge costs and edge links used by the repeating mode
     */
    private void propagateRound(LayoutGraph source, NodeList sources, IntMap allSources, CapacityMap undone) {
        if (isRepeating()) {
            runPass(source, sources, allSources, undone);
        }
        else {
            collect(source, sources);
        }
    }

    private void runPass(LayoutGraph source, NodeList sources, IntMap allSources, CapacityMap undone) {
        // Graphs with fewer than two nodes or fewer than two edges are left unchanged, and nothing
        // is added to sources.
        if (source.nodeCount() >= 2 && source.edgeCount() >= 2) {
            RouteBuilder builder = new RouteBuilder(source);
            NodeIterator ntors = source.nodeIterator();
            while(ntors.hasCurrent()) {
                Node nextNode = ntors.getFirst();
                ArcIterator backEdges = nextNode.newReverseCursor();
                while(backEdges.hasCurrent()) {
                    Arc nextEdge = backEdges.getNode();
                    boolean isLoop = nextEdge.isLoop();
                    if (isLoop) {
                        builder.deleteEdge(nextEdge);
                    }
                    else {
                        // The map is keyed only by target and keeps entries from earlier nodes and
                        // components, so an edge counts as parallel only if the stored edge also
                        // leaves the current node.
                        Arc edge = (Arc) allSources.get(nextEdge.getTarget());
                        if (edge != null && edge.getSource() == nextNode) {
                            // parallel edge: add its cost to the first edge and link it to that edge
                            undone.set(edge, undone.getDouble(edge) + edgeCost(nextEdge));
                            undone.set(nextEdge, edge);
                            builder.deleteEdge(nextEdge);
                        }
                        else {
                            allSources.set(nextEdge.getTarget(), nextEdge);
                            undone.set(nextEdge, edgeCost(nextEdge));
                        }
                    }
                    backEdges.advance();
                }
                ntors.advance();
            }
            HashSet all = new HashSet();
            // Graphs with more than 500 nodes use Acyclicizer.breakCycles. initWeights runs a full
            // acyclicity test for every hidden edge it tries to take back.
            if (source.nodeCount() > 500) {
                Acyclicizer.breakCycles(source, new MemberSetFilter(all), undone);
            }
            else {
                initWeights(source, new MemberSetFilter(all), undone);
            }
            // The hidden loops and parallel edges come back first, so the deletion pass below can
            // see and remove them as well.
            builder.reduceGraph();
            ArcIterator forward = source.edgeIterator();
            while(forward.hasCurrent()) {
                Arc feArc = forward.getNode();
                // A loop always goes; any other edge goes if it was marked itself or if the bundle
                // edge it is linked to was marked, so the parallel copies leave together with their
                // bundle edge.
                if (feArc.isLoop() || all.contains(feArc) || all.contains(undone.get(feArc))) {
                    source.deleteEdge(feArc);
                    sources.add(feArc); // hand the edge back to the caller
                }
                forward.advance();
            }
        }
    }

    /**
     * Marks edges whose removal makes the graph acyclic. Loops are marked first; then the
     * cheapest edges found by <code>Acyclicizer.findSources</code> are repeatedly hidden, and
     * afterwards every hidden edge that does not close a cycle again is taken back.
     * @param source the graph to process
     * @param undone receives <code>true</code> for every marked edge and <code>false</code> for the others
     * @param weights the edge costs
     */
    private static void initWeights(Graph source, CapacityMap undone, Attributes weights) {
        if (Topological.isAcyclic(source, new int[source.nodeCount()])) {
            return;
        }
        RouteBuilder gf = new RouteBuilder(source);
        CapacityMap posCost = IntMaps.newMapView();

        ArcIterator edges = source.edgeIterator();
        while(edges.hasCurrent()) { // hide all loop edges first
            Arc _ier;
            posCost.set(_ier = edges.getNode(), weights.getDouble(_ier));
            undone.set(_ier, false);
            if (_ier.isLoop()) {
                gf.deleteEdge(_ier);
                undone.set(_ier, true);
            }
            edges.advance();
        }

        NodeList sinks = new NodeList();
        NodeList sources;

        // The edge with the least cost drops to exactly zero, so every round hides at least one
        // edge. For costs 3 and 5, subtracting 3 leaves 0 and 2: the first edge is hidden and the
        // second keeps 2 for later rounds.
        while (!(sources = Acyclicizer.findSources(source, true)).isEmpty()) {
            double leastPos = Double.MAX_VALUE;
            double _w;
            for(ArcIterator runNinj = sources.listCursor(); runNinj.hasCurrent(); runNinj.advance()) {
                if ((_w = posCost.getDouble(runNinj.getNode())) < leastPos) {
                    leastPos = _w;
                }
            }

            // subtract the least cost and hide the edges whose cost drops to about zero
            for(ArcIterator ninj = sources.listCursor(); ninj.hasCurrent(); ninj.advance()) {
                Arc _ier = ninj.getNode();
                _w = posCost.getDouble(_ier) - leastPos;
                posCost.set(_ier, _w);
                // Costs below EPSILON count as zero, so rounding leftovers such as 0.0005 still
                // get the edge hidden.
                if (_w < EPSILON) {
                    gf.deleteEdge(_ier);
                    sinks.add(_ier);
                }
            }
        }

        // Hidden edges are restored one at a time, and an edge stays marked only if restoring it
        // brings back a cycle. Those that do not are kept in the graph.
        sinks.sort(new Controller(weights));
        for(ArcIterator tail = sinks.listCursor(); tail.hasCurrent(); tail.advance()) {
            gf.discardEdge(tail.getNode());
            // if the edge closes a cycle again, hide and mark it
            if (!Topological.isAcyclic(source, new int[source.nodeCount()])) {
                gf.deleteEdge(tail.getNode());
                undone.set(tail.getNode(), true);
            }
        }
        
        // All hidden edges are restored, so the graph is unchanged and the result is only the
        // marks in undone.
        gf.reduceGraph();
    }

    /**
     * Returns the cost of an edge used in repeating mode. Returns 1.0 unless overridden.
     *
     * @param _ier an edge
     * @return 1.0 on all queries
     */
    protected double edgeCost(Arc _ier) {
        return 1;
    }

    /**
     * Makes the graph acyclic and assigns its layers.
     * @param source the graph to layer
     * @param output the map for the layer numbers
     * @param input a list that receives the removed edges
     * @param weights the edge weights
     * @return the value computed by <code>computeBound</code>
     */
    public int solveOnce(Graph source, IntMap output, NodeList input, Attributes weights) {
        this.weights = weights;
        // The weights field is set first because computeBound reads it and not a parameter.
        collectMarked(source, input);
        return computeBound(source, output);
    }

    /**
     * Removes a set of edges so that the remaining graph is acyclic.
     *
     * @param gmc the graph to process
     * @param armRefs  a list to which the removed edges are appended
     */
    public void collect(LayoutGraph gmc, NodeList armRefs) {
        collectMarked(gmc, armRefs);
    }

    /**
     * Removes the edges marked by <code>Acyclicizer.fillMarks</code> and appends them to the list.
     *
     * @param gmc the graph to process
     * @param armRefs  a list to which the removed edges are appended
     */
    public void collectMarked(Graph gmc, NodeList armRefs) {
        // There is one flag per edge, and all flags start as false. Only edges that fillMarks sets
        // to true are removed.
        CapacityMap armFlips = IntMaps.ofBooleanList(new boolean[gmc.edgeCount()]);
        Acyclicizer.fillMarks(gmc, armFlips);
        NodeList marked = new NodeList();
        for(ArcIterator iter = gmc.edgeIterator(); iter.hasCurrent(); iter.advance()) {
            Arc arm;
            if (armFlips.getBool(arm = iter.getNode())) {
                marked.add(arm);
            }
        }
        // removed only once all flags are read: a removal renumbers the edges the flags are kept by
        for(ArcIterator iter = marked.listCursor(); iter.hasCurrent(); iter.advance()) {
            gmc.deleteEdge(iter.getNode());
            armRefs.add(iter.getNode());
        }
    }

    /**
     * Assigns the layers of an acyclic graph with <code>LayerSpreadUtil.spread</code>.
     *
     * @param source an acyclic graph
     * @param output the map for the layer numbers
     * @return the value computed by <code>LayerSpreadUtil.spread</code>
     */
    public int computeBound(Graph source, IntMap output) {
        // The weights and maxDuration are those of the latest solve call. The weights may be null
        // when no context was given.
        return LayerSpreadUtil.spread(source, output, weights, null, maxDuration);
    }

    /**
     * Assigns every node of an acyclic graph the length of the longest weighted path reaching it,
     * visiting the nodes in topological order.
     * @param source an acyclic graph
     * @param output layer assignments for all nodes
     * @return the largest assigned layer plus one
     */
    public int computeDepth(Graph source, IntMap output) {
        int bound = 0;
        Bundle sorted = Topological.sortNodes(source);
        sorted.reverse();

        for(NodeIterator iter = sorted.newCursor(); iter.hasCurrent(); iter.advance()) {
            output.set(iter.getFirst(), 0);
        }

        NodeIterator depth = sorted.newCursor();
        while(depth.hasCurrent()) {
            Node v;
            int _depth = output.getInt(v = depth.getFirst());
            if (_depth > bound) {
                bound = _depth;
            }
            for(ArcIterator iRev = v.newReverseCursor(); iRev.hasCurrent(); iRev.advance()) {
                Arc _i;
                // weights must be set here, and each edge needs an integer weight. For a->b with
                // weight 2 and b->c with weight 1, the layers are 0, 2 and 3 and the result is 4.
                // A weight of 0 keeps both ends in the same layer.
                if (_depth + weights.getInt(_i = iRev.getNode()) > output.getInt(_i.getTarget())) {
                    output.set(_i.getTarget(), _depth + weights.getInt(_i));
                }
            }
            depth.advance();
        }

        // A graph with no nodes returns 1.
        return bound + 1;
    }

    /**
     * Moves nodes towards their successors. Going from the second highest layer down, every node with
     * outgoing edges is moved to the smallest layer allowed by its successors and edge weights, provided
     * that this is higher than its current layer and it has at least as many outgoing as incoming edges.
     *
     * @param source the graph to layer
     * @param ordinate the layer of every node
     * @param bound the highest layer
     */
    protected void relax(Graph source, IntMap ordinate, int bound) {
        // Every value in ordinate must lie in 0..bound, otherwise indexing slots fails.
        EdgeList slots[] = new EdgeList[bound + 1]; // nodes per layer

        for(int i = 0; i <= bound; i++) {
            slots[i] = new EdgeList();
        }

        for(NodeIterator ntor = source.nodeIterator(); ntor.hasCurrent(); ntor.advance()) {
            (slots[ordinate.getInt(ntor.getFirst())]).add(ntor.getFirst());
        }

        int layer;
        PathIterator runNinj;

        // The top layer is skipped because no node there can move higher. Going downwards means a
        // node's successors have already been moved when the node is processed.
        layer = bound - 1;
        while(layer >= 0) {
            for(runNinj = (slots[layer]).pathIterator(); runNinj.hasCurrent(); ) {
                Node ns = (Node)runNinj.getCurrent(); // relaxable nodes are those with out-arcs

                if (ns.getOutDegree() == 0)
                {
                    runNinj.next(); // cannot be relaxed into downstream column
                    continue;
                }

                int next;
                next = bound;
                for(ArcIterator ninj = ns.newReverseCursor(); ninj.hasCurrent(); ninj.advance()) {
                    // The target layer is the tightest successor layer minus the edge weight. With
                    // successors in layers 6 and 5 and weight 1, the result is min(5, 4) = 4, so a
                    // node in layer 2 moves to layer 4.
                    next = Math.min(next, ordinate.getInt(ninj.getNode().getTarget()) - weights.getInt(ninj.getNode()));
                }

                if (next > ordinate.getInt(ns)) {
                    // Raising a node by d shortens each outgoing edge by d and lengthens each
                    // incoming edge by d. With at least as many outgoing as incoming edges, the
                    // total edge length does not grow.
                    if (ns.getOutDegree() >= ns.getInDegree()) {
                        ordinate.set(ns, next);
                    }
                }

                runNinj.next();
            }

            layer--;
        }

    }

    /**
     * Runs an <code>EdgeEmitter</code> with this layerer.
     *
     * @param domain the graph to lay out
     * @param coords the rows that receive the result
     * @param emitter the edge information provider
     */
    public void layer(LayoutGraph domain, Rows coords, NodeEdgeInfoProvider emitter) {
        (new EdgeEmitter(this)).layer(domain, coords, emitter);
    }

}
