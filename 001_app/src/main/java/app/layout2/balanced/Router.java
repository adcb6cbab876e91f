/*
 * Assigns each node of a layout graph an integer layer in the caller's IntMap and returns the
 * number of layers. assignLayers uses the enabled flag to choose between two pipelines.
 * computeRankCount numbers nodes in a cost-driven topological order, or uses a ComponentLayerer
 * when compact is set, then pulls nodes toward their predecessors and pushes them toward their
 * successors. computeBestLayering repeats computeLayeringPass until a compact pass stops lowering
 * the layer count. Both pipelines hide grouped nodes through a RouteBuilder and add a virtual
 * start node as the only source, then remove it and shift every rank down by one. layer hands row
 * placement to an EdgeEmitter that calls back into this object.
 */
package app.layout2.balanced;

import app.config.ArraySorter;
import app.config.IntMaps;
import app.config.RouteBuilder;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.DataAccessor;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.routing.GroupingTree;
import layout.balanced.ComponentLayerer;
import layout.balanced.Layerer;
import layout.ports.placement.EdgeEmitter;
import layout.ports.placement.LayererHost;
import layout.ports.placement.NodeEdgeInfoProvider;
import layout.ports.placement.Rows;
import app.partition.CycleRemover;
import app.partition.GraphUtil;
import app.partition.ReductionHelper;
import app.partition.Topological;
import app.partition.TreeExtractor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds three settings that the layering code reads: enabled chooses the pipeline, spacing is the
 * crowding threshold, and compact makes computeRankCount use ComponentLayerer.
 */
public class Router implements Layerer, LayererHost {
	/**
	 * When true, assignLayers runs computeRankCount; when false, it runs computeBestLayering.
	 */
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * Crowding threshold, default 5. A layer counts as crowded when its nodes, the arcs passing
	 * through it and the loop ranges covering it add up to at least this value. A crowded layer
	 * can stop a node from moving onto it.
	 */
	int spacing = 5;

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/**
	 * First pipeline. Hides grouped nodes, adds start, seeds one rank per node, then runs two
	 * sweeps. The first sweep moves nodes up toward their predecessors. The second, in
	 * assignLevels, moves them down toward their successors. Finally start is removed and
	 * assignPositions closes the empty levels.
	 */
	private int computeRankCount(app.layout2.LayoutGraph graph, IntMap intMap,
                                 NodeList nodeList) {
        int rc = 0;
        // Grouped nodes are removed through this helper, and the method ends with reduceGraph on
        // the same helper, so the two calls belong together.
        RouteBuilder helper = new RouteBuilder(graph);
        // The "groupingSupport" attribute must be present, because the result of getAttributes is
        // used without a null check.
        GroupingTree groupingSupport =
            (GroupingTree) graph.getAttributes("groupingSupport").get(
            graph);
        // Grouped nodes are removed before start is created, so they never get an arc from start.
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            app.graph.Node node = iter.getFirst();
            if (groupingSupport.isGrouped(node)) {
                helper.removeNode(node);
            }
        }
        /* connect a virtual start node to all nodes that have no predecessor */
        app.graph.Node start = graph.createNode();
        // A freshly created start also has in-degree 0, so it is skipped explicitly. After this
        // loop start is the only node with no incoming arc.
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            app.graph.Node node = iter.getFirst();
            if (node != start && node.getInDegree() == 0) {
                graph.createEdge(start, node);
            }
        }
        // With compact set, ComponentLayerer assigns the layers. The size of start is set just
        // before that call.
        if (this.compact) {
            ComponentLayerer layerer = new ComponentLayerer();
            graph.setNodeSizeXY(start, 0.0, -Double.MAX_VALUE);
            rc = layerer.assignLayers(graph, intMap, nodeList);
        } else {
            // assignSequence gives each node it can order a distinct number 0, 1, 2, and so on.
            // start is numbered first because it is the only source, so each node begins on a
            // layer of its own.
            this.assignSequence(graph, intMap, start);
            for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
                 iter.next()) {
                iter.getFirst();
            }
            // nodeCount already includes start, so ranks 0 to nodeCount-1 fit in a counting array
            // of this size with one slot to spare. For example, 4 original nodes plus start give
            // rc = 6.
            rc = graph.nodeCount() + 1;
        }
        IntMap treeNumberNodeMap = IntMaps.ofInts(new int[graph.nodeCount()]);
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            app.graph.Node node = iter.getFirst();
            assignMaxRank(treeNumberNodeMap, node, intMap);
        }
        // For each node, stores the size of the set that collectReachable returns from it with
        // unbounded depth. DescendantComparator then uses it together with the rank as the sort
        // key.
        IntMap descMap = IntMaps.ofInts(new int[graph.nodeCount()]);
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            app.graph.Node n = iter.getFirst();
            int descCount = (GraphUtil.collectReachable(graph,
                new Bundle(n), Integer.MAX_VALUE).size());
            descMap.setInt(n, descCount);
        }
        DescendantComparator comparator =
            new DescendantComparator(this, intMap, descMap);
        // Nodes are taken from the end of the sorted bundle, so the elements the comparator ranks
        // last are processed first.
        Bundle bundle = new Bundle(graph.getNodeArray());
        bundle.sort(comparator);
        Attributes layerAttr = graph.getAttributes(LayoutKeys.LAYER_KEY);
        Attributes loopAttr = graph.getAttributes(LayoutKeys.LOOP_KEY);
        l0:
            for (; !bundle.isEmpty(); ) {
            app.graph.Node n = bundle.pollLast();
            int rank = intMap.getInt(n);
            // The counts are rebuilt from scratch for each node, so moves made for earlier nodes
            // are included. They stay fixed while this node moves.
            int[] ranksCount = new int[rc];
            for (NodeIterator iter = graph.nodeIterator();
                 iter.hasCurrent();
                 iter.next()) {
                app.graph.Node node = iter.getFirst();
                ++ranksCount[intMap.getInt(node)];
            }
            // An arc adds one to each layer strictly between its endpoint ranks; ranks 1 and 4 add
            // to layers 2 and 3. Skipped here are arcs from start and arcs whose layer and loop
            // values are identical (both null included) or equal. Arcs with equal non-null values
            // are counted through collectRankBounds below.
            for (ArcIterator iter = graph.edgeIterator(); iter.hasCurrent();
                 iter.next()) {
                app.graph.Arc arc = iter.getNode();
                app.graph.Node src = (arc.getSource());
                if (src == start) {
                    continue;
                }
                if (layerAttr != null
                    && loopAttr != null
                    && (layerAttr.get(arc) == loopAttr.get(arc)
                    || layerAttr.get(arc) != null
                    && layerAttr.get(arc).equals(loopAttr.get(arc)))) {
                    continue;
                }
                for (int i = Math.min(intMap.getInt(arc.getSource()), intMap
                    .getInt(arc.getTarget())) + 1,
                         stop = Math.max(intMap.getInt(arc.getSource()), intMap
                             .getInt(arc.getTarget())) - 1;
                     i <= stop;
                     ++i) {
                    ++ranksCount[i];
                }
            }

            // Each loop group from collectRankBounds adds one to every layer in its inclusive
            // range. An empty range, where the low bound is above the high bound, adds nothing.
            Map m = new HashMap();
            this.collectRankBounds(graph, intMap, m);
            for (Iterator itemIter = m.entrySet().iterator();
                 itemIter.hasNext();
                 ) {
                Map.Entry entry = (Map.Entry) itemIter.next();
                int[] range = (int[]) entry.getValue();
                for (int i = range[0]; i <= range[1]; ) {
                    ++ranksCount[i];
                    ++i;
                }
            }
            int minSpace = this.getSpacing();
            int upperBound = -1;
            // upperBound is the highest predecessor rank, or -1 when n has no predecessor. This
            // keeps n from moving onto or past the layer of a predecessor.
            app.graph.Arc arc = n.getFirstIn();
            for (; arc != null; arc = arc.getNextIn()) {
                upperBound = Math.max(intMap.getInt(arc.getSource()),
                    upperBound);
            }
            // move the node towards its predecessors until a crowded layer is reached
            for (int i = rank - 1; i > upperBound; ) {
                // The scan stops at the first layer that is crowded while isTrivialPath holds.
                // Otherwise n is placed on layer i and the scan goes on, so n ends on the last
                // layer it passed. Example: n at rank 5, predecessor at 1, layer 3 crowded with a
                // trivial path. n moves to 4 and then stops.
                if (ranksCount[i] >= minSpace
                    && this
                    .isTrivialPath(n, intMap, start)) {
                    continue l0;
                }
                intMap.setInt(n, i);
                --i;
            }
        }
        // The second sweep works in the opposite direction, toward successors, using the same rc
        // as the size of its counting array.
        this.assignLevels(graph, intMap, rc, start);
        rc = 0;
        // Removes the virtual start node and lowers every remaining rank by one. Any offset or gap
        // left afterwards is closed by assignPositions below.
        if (start != null) {
            graph.removeNode(start);
            for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
                 iter.next()) {
                app.graph.Node n = iter.getFirst();
                int val = intMap.getInt(n);
                val -= 1;
                intMap.setInt(n, val);
            }
        }
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            rc = Math.max(rc, intMap.getInt(iter.getFirst()));
        }
        // The same map is passed as source and target. assignPositions closes empty levels and
        // returns the level count, which the method returns as it is.
        rc = this.assignPositions(graph, intMap, intMap);
        helper.reduceGraph();
        return rc;
    }

    /**
     * Writes to tn the larger of n's rank and the highest rank among its direct successors; rank 2
     * with successors at 4 and 3 gives 4. The parameter named intMap is only read.
     */
    private void assignMaxRank(IntMap tn, app.graph.Node n, Attributes intMap) {
        int max = intMap.getInt(n);
        for (app.graph.Arc a = n.getFirstOut(); a != null; a = a
            .getNextOut()) {
            max = Math.max(max, intMap.getInt(a.getTarget()));
        }
        tn.setInt(n, max);
    }

    /**
     * Requires exactly one incoming arc. Returns true if that arc comes from start. Otherwise
     * returns true when the predecessor has at least two outgoing arcs to nodes ranked at n's rank
     * or higher, n's own arc included. Example: predecessor p with successors n at rank 3 and m at
     * rank 5 gives 2, so true. If m is at rank 2, the count is 1, so false.
     */
    private boolean isTrivialPath(app.graph.Node node, IntMap lm,
                                  app.graph.Node start) {
        if (node.getInDegree() != 1) {
            return false;
        }
        app.graph.Arc a = node.getFirstIn();
        app.graph.Node src = a.getSource();
        if (src == start) {
            return true;
        }
        int nodeRank = lm.getInt(node);
        int rankTargetCount = 0;
        for (app.graph.Arc arc = src.getFirstOut(); arc != null; arc = arc
            .getNextOut()) {
            if (lm.getInt(arc.getTarget()) >= nodeRank) {
                ++rankTargetCount;
            }
        }
        return rankTargetCount > 1;
    }

    /**
     * Mirror of isTrivialPath for the downward sweep. Requires exactly one outgoing arc. Returns
     * true when the target is start, or when the target has at least two incoming arcs from nodes
     * ranked at n's rank or lower, n's own arc included.
     */
    private boolean isTrivialSuccessorPath(app.graph.Node node, IntMap lm,
                                           app.graph.Node start) {
        if (node.getOutDegree() != 1) {
            return false;
        }
        app.graph.Arc a = node.getFirstOut();
        app.graph.Node tgt = a.getTarget();
        if (tgt == start) {
            return true;
        }
        int nodeRank = lm.getInt(node);
        int rankSourceCount = 0;
        for (app.graph.Arc arc = tgt.getFirstIn(); arc != null; arc = arc
            .getNextIn()) {
            if (lm.getInt(arc.getSource()) <= nodeRank) {
                ++rankSourceCount;
            }
        }
        return rankSourceCount > 1;
    }

    /**
     * Only computeRankCount reads this field. computeLayeringPass has its own compact parameter,
     * which shadows it.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    boolean compact = false;

    /**
     * Weighs arcs by how many nodes share a layer value and lets ReductionHelper.findRedundant
     * choose a set of arcs from that weighting. Then removes the dummy nodes and passes every
     * remaining arc outside that set to helper.deleteEdgeList.
     */
    private void excludeGroupedNodes(LayoutGraph graph, RouteBuilder helper) {
        CapacityMap cm = IntMaps.newMapView();
        Attributes a = graph.getAttributes(LayoutKeys.LAYER_KEY);
        Bundle dummyNodes = GraphUtil.collectDummyNodes(graph);
        Map m = new HashMap();
        // First pass counts the nodes for each layer value; a value shared by four nodes maps to
        // 4.
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            app.graph.Node n = iter.getFirst();
            if (a != null) {
                Object o = a.get(n);
                if (o != null) {
                    Integer cancoi = (Integer) m.get(o);
                    if (cancoi != null) {
                        m.put(o,
                            new Integer(cancoi.intValue() + 1));
                    } else {
                        m
                            .put(o,
                                new Integer(1));
                    }
                }
            }
        }
        // Each arc visited by n's reverse cursor gets weight 1/count, for example 0.25 when four
        // nodes share the value. Nodes without a layer value leave their arcs unset in cm.
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            app.graph.Node n = iter.getFirst();
            if (a != null) {
                Object o = a.get(n);
                if (o != null) {
                    Integer count = (Integer) m.get(o);
                    for (ArcIterator caud = n.newReverseCursor();
                         caud.hasCurrent();
                         caud.next()) {
                        app.graph.Arc arc = caud.getNode();
                        if (count != null) {
                            cm.set(arc, 1.0 / count.doubleValue());
                        } else {
                            cm.set(arc, 1.0);
                        }
                    }
                }
            }
        }
        // findRedundant runs before the dummy nodes are removed, so its list can hold arcs that
        // this removal then deletes.
        NodeList redundantNodes = ReductionHelper.findRedundant(graph,
            cm);
        while (!dummyNodes.isEmpty()) {
            graph.removeNode(dummyNodes.pollLast());
        }
        // Arcs whose getGraph() is null after the removal are dropped from the list, so only arcs
        // still in the graph are subtracted below.
        for (ArcIterator caud = redundantNodes.listCursor();
             caud.hasCurrent();
             caud.next()) {
            app.graph.Arc arc = caud.getNode();
            if (arc.getGraph() == null) {
                redundantNodes.removeCursor(caud);
            }
        }
        // Every current arc that is not in the findRedundant result goes to deleteEdgeList.
        NodeList hiddenEdges = new NodeList(graph.edgeIterator());
        hiddenEdges.removeAll(redundantNodes);
        helper.deleteEdgeList(hiddenEdges);
    }

    /**
     * Groups arcs whose loop value is non-null and equal to their layer value, keyed by that
     * value. Each group's range grows to [lowest endpoint rank + 1, highest endpoint rank - 1].
     * Arcs (2,5) and (3,7) in one group give [3,6]; a single arc from 2 to 3 gives the empty
     * [3,2]. Nothing is collected if either attribute is missing. Every call passes the rank map
     * as treeNumberNodeMap.
     */
    private void collectRankBounds(Graph graph, Attributes treeNumberNodeMap,
                                   Map m) {
        Attributes layerAttr = graph.getAttributes(LayoutKeys.LAYER_KEY);
        Attributes loopAttr = graph.getAttributes(LayoutKeys.LOOP_KEY);
        for (ArcIterator iter = graph.edgeIterator(); iter.hasCurrent();
             iter.next()) {
            app.graph.Arc arc = iter.getNode();
            if (layerAttr == null || loopAttr == null) {
                continue;
            }
            if (loopAttr.get(arc) != null
                && loopAttr.get(arc).equals(layerAttr.get(arc))) {
                Object o = loopAttr.get(arc);
                int[] al = (int[]) m.get(o);
                if (al == null) {
                    // Starting at MAX_VALUE and MIN_VALUE lets the first arc in a group set both
                    // bounds.
                    al = new int[]{
                                  Integer.MAX_VALUE, Integer.MIN_VALUE};
                    m.put(o, al);
                }
                al[0] = Math.min(al[0], (treeNumberNodeMap.getInt(
                    arc.getSource())) + 1);
                al[0] = Math.min(al[0], (treeNumberNodeMap.getInt(
                    arc.getTarget())) + 1);
                al[1] = Math.max(al[1], (treeNumberNodeMap.getInt(
                    arc.getSource())) - 1);
                al[1] = Math.max(al[1], (treeNumberNodeMap.getInt(
                    arc.getTarget())) - 1);
            }
        }
    }

    /**
     * Builds a spanning tree with TreeExtractor and writes the tree number of each of its nodes
     * into intMap through assignTreeNumbers.
     */
    private static void computeDepths(Graph graph, IntMap intMap) {
        Graph tree = TreeExtractor.spanningTree(graph);
        assignTreeNumbers(tree, intMap);
    }

    /**
     * Returns 1 plus the results of all direct successors and stores that value in tnman. In a
     * tree this is the subtree size: a leaf gives 1, a node with two leaf children gives 3. A node
     * reachable along two paths is counted once per path.
     */
    private static int countDescendants(app.graph.Node n, IntMap tnman) {
        int result = 1;
        for (app.graph.Arc a = n.getFirstOut(); a != null; a = a
            .getNextOut()) {
            result +=
                countDescendants(a.getTarget(), tnman);
        }
        tnman.setInt(n, result);
        return result;
    }

    /**
     * Works on a fresh Graph copy so that CycleRemover can change arcs without touching treeCopy.
     * nodeMap and rnodeMap translate between the two sets of nodes.
     */
    private static void assignTreeNumbers(Graph treeCopy, IntMap intMap) {
        Graph tmp = new Graph();
        IntMap nodeMap = treeCopy.newIntMap();
        IntMap rnodeMap = tmp.newIntMap();
        for (NodeIterator iter = treeCopy.nodeIterator(); iter.hasCurrent();
        iter.next()) {
            app.graph.Node n = iter.getFirst();
            app.graph.Node t = tmp.createNode();
            nodeMap.set(n, t);
            rnodeMap.set(t, n);
        }
        for (ArcIterator iter = treeCopy.edgeIterator(); iter.hasCurrent();
        iter.next()) {
            app.graph.Arc a = iter.getNode();
            tmp.createEdge((app.graph.Node) nodeMap.get(a
                .getSource()),
                (app.graph.Node) nodeMap.get(a
                .getTarget()));
        }
        CycleRemover.removeCycles(tmp);
        // For each copy node, visitedNodes holds the index of the last node that marked it; -1
        // means it has not been marked yet.
        IntMap visitedNodes = tmp.newIntMap();
        for (NodeIterator iter = tmp.nodeIterator(); iter.hasCurrent();
        iter.next()) {
            visitedNodes.setInt(iter.getFirst(), -1);
        }
        for (NodeIterator iter = tmp.nodeIterator(); iter.hasCurrent();
        iter.next()) {
            app.graph.Node n = iter.getFirst();
            // treeNumber starts at the out-degree and adds each distinct predecessor of n's
            // successors that n has not marked yet. n marks its own successors first, so they are
            // not counted again as predecessors, while n itself is counted once. Example: n with
            // two children whose only parent is n gives 2 + 1 = 3; a leaf gives 0.
            int treeNumber = n.getOutDegree();
            for (app.graph.Arc a = n.getFirstOut(); a != null; a = a
                .getNextOut()) {
                visitedNodes.setInt(a.getTarget(), n.getIndex());
            }
            for (app.graph.Arc a = n.getFirstOut(); a != null; a = a
                .getNextOut()) {
                app.graph.Node nt = a.getTarget();
                for (app.graph.Arc ai = nt.getFirstIn(); ai != null;
                     ai = ai.getNextIn()) {
                    app.graph.Node np = ai
                        .getSource();
                    int predTree = visitedNodes.getInt(np);
                    if (predTree != n.getIndex()) {
                        visitedNodes.setInt(np, n.getIndex());
                        ++treeNumber;
                    }
                }
            }
            // The number is stored against the treeCopy node that the copy node came from, not
            // against the copy.
            Object treeNode = rnodeMap
                .get(n);
            intMap.setInt(treeNode, treeNumber);
        }
    }

    /**
     * Cost of numbering n next in assignSequence. It first adds the nodes reachable forward from n
     * and its siblings, counted fresh in subTreeNodes. It then marks the placed nodes there too.
     * Finally it adds what backward walks from the marked nodes reach without entering a marked
     * node. reverseNodes is shared by all the walks, so each node is counted at most once in this
     * second part.
     */
    int countSubtreeNodes(Graph graph, app.graph.Node n,
                          boolean[] treeNodes) {
        int count = 0;
        boolean[] subTreeNodes = new boolean[graph.nodeCount()];
        NodeIterator iter = this.collectSiblings(graph, n, treeNodes)
            .listCursor();
        for (; iter.hasCurrent(); iter.next()) {
            app.graph.Node i = iter
                .getFirst();
            count += this.countUnvisited(i, subTreeNodes);
        }
        for (NodeIterator iti = graph.nodeIterator(); iti.hasCurrent();
             iti.next()) {
            app.graph.Node pred = iti
                .getFirst();
            if (treeNodes[pred.getIndex()]) {
                subTreeNodes[pred.getIndex()] = true;
            }
        }
        // allNodes holds subTreeNodes plus the placed nodes. It grows after each backward walk, so
        // later walks stop at nodes already reached.
        boolean[] allNodes =
            new boolean[graph.nodeCount()];
        for (int i = 0; i < subTreeNodes.length; ++i) {
            allNodes[i] = treeNodes[i] | subTreeNodes[i];
        }
        boolean[] reverseNodes = new boolean[graph.nodeCount()];
        for (NodeIterator iti = graph.nodeIterator(); iti.hasCurrent();
             iti.next()) {
            app.graph.Node pred = iti
                .getFirst();
            if (subTreeNodes[pred.getIndex()]) {
                count += this.countUnvisitedReverse(pred, allNodes, reverseNodes);
                for (int i = 0; i < reverseNodes.length; ++i) {
                    allNodes[i] |= reverseNodes[i];
                }
            }
        }
        return count;
    }

    /**
     * Returns n alone unless the graph has a layer attribute and n has exactly one incoming arc.
     * In that case it adds the targets of the predecessor's other outgoing arcs whose layer value
     * is the same object as that of n's incoming arc, compared by identity. Targets that are
     * already placed are skipped. A target reached by two such arcs is added twice.
     */
    private Bundle collectSiblings(Graph graph, app.graph.Node n,
                                   boolean[] treeNodes) {
        Bundle result = new Bundle(n);
        Attributes layerAttr = graph.getAttributes(LayoutKeys.LAYER_KEY);
        if (layerAttr == null || n.getInDegree() != 1) {
            return result;
        }
        app.graph.Arc arc = n.getFirstIn();
        Object o = layerAttr.get(arc);
        for (app.graph.Arc i = arc.getSource()
            .getFirstOut(); i != null; i = i.getNextOut()) {
            if (i == arc) {
                continue;
            }
            if (layerAttr.get(i) != o) {
                continue;
            }
            app.graph.Node it = i.getTarget();
            if (treeNodes[it.getIndex()]) {
                continue;
            }
            result.add(i.getTarget());
        }
        return result;
    }

    /**
     * Depth-first walk along outgoing arcs. It marks nodes in the array and returns how many it
     * newly marked. Children already marked are skipped, so shared descendants are counted once
     * and cycles end.
     */
    private int countUnvisited(app.graph.Node n,
                               boolean[] treeNodes) {
        int count = 0;
        if (!treeNodes[n.getIndex()]) {
            ++count;
            treeNodes[n.getIndex()] = true;
        }
        for (app.graph.Arc ai = n.getFirstOut(); ai != null;
             ai = ai.getNextOut()) {
            app.graph.Node c = ai.getTarget();
            if (treeNodes[c.getIndex()]) {
                continue;
            }
            count += this.countUnvisited(c, treeNodes);
        }
        return count;
    }

    /**
     * Backward counterpart of countUnvisited. It marks n and the nodes reachable against arc
     * direction in reverseVisitedTree and returns how many it newly marked. Nodes marked in
     * treeNodes are not entered, but n itself is marked and counted even when treeNodes has it.
     */
    private int countUnvisitedReverse(app.graph.Node n,
                                      boolean[] treeNodes, boolean[] reverseVisitedTree) {
        int count = 0;
        if (!reverseVisitedTree[n.getIndex()]) {
            ++count;
            reverseVisitedTree[n.getIndex()] = true;
        }

        for (app.graph.Arc ai = n.getFirstIn(); ai != null;
             ai = ai.getNextIn()) {
            app.graph.Node c = ai.getSource();
            if (treeNodes[c.getIndex()]) {
                continue;
            }
            if (reverseVisitedTree[c.getIndex()]) {
                continue;
            }
            count += this.countUnvisitedReverse(c, treeNodes,
                reverseVisitedTree);
        }
        return count;
    }

    /**
     * Topological numbering with a choice at each step. A node becomes a candidate once all its
     * predecessors are numbered. Each round numbers the candidate with the lowest cost from
     * countSubtreeNodes, giving 0, 1, 2, and so on in order.
     */
    private void assignSequence(Graph graph, IntMap intMap, app.graph.Node nStart) {
        // Counts, for each node, the incoming arcs from nodes not yet numbered; the array is
        // indexed by getIndex.
        int[] inEdgeCount = new int[graph.nodeCapacity()];
        Bundle lessInEdges = new Bundle();
        boolean[] treeNodes = new boolean[graph.nodeCount()];
        int count = 0;
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            app.graph.Node n = iter.getFirst();
            int cnt = n.getInDegree();
            inEdgeCount[n.getIndex()] = cnt;
            if (cnt == 0) {
                lessInEdges.add(n);
            }
        }
        // A node whose count never reaches zero, for example one on a cycle, never becomes a
        // candidate and keeps whatever value intMap already had.
        while (!lessInEdges.isEmpty()) {
            Slot minCursor = null;
            int minCount = Integer.MAX_VALUE;
            // Candidates are scanned from getFirstSlot along getPrev. On equal cost the first one
            // scanned wins, because only a strictly smaller cost replaces the current choice.
            for (Slot item = lessInEdges.getFirstSlot(); item != null;
                 item = item.getPrev()) {
                app.graph.Node current =
                    (app.graph.Node) item.getValue();
                int cnt = this.countSubtreeNodes(graph,
                    current, treeNodes);
                // Subtracting nodeCount favours candidates that feed a node already adjacent to
                // the numbered part. With 10 nodes, costs 7 and 12 become 7 and 2 when only the
                // second qualifies.
                if (this.reachesThrough(graph, current, treeNodes,
                    nStart)) {
                    cnt -= graph.nodeCount();
                }
                if (cnt < minCount) {
                    minCount = cnt;
                    minCursor = item;
                }
            }
            app.graph.Node min = (app.graph.Node) minCursor.getValue();
            lessInEdges.removeSlot(minCursor);
            int idx = min.getIndex();
            // Numbering min frees each successor whose count of unnumbered predecessors drops to
            // 0, making it a candidate.
            for (app.graph.Arc arc = min.getFirstOut(); arc != null;
                 arc = arc.getNextOut()) {
                inEdgeCount[arc.getTarget().getIndex()] =
                    (inEdgeCount[arc.getTarget().getIndex()] - 1);
                if (inEdgeCount[arc.getTarget().getIndex()] == 0) {
                    lessInEdges.add(arc.getTarget());
                }
            }
            // Marking min as placed changes the costs computed in the next round.
            treeNodes[min.getIndex()] = true;
            intMap.setInt(min, count++);
        }
    }

    /**
     * Returns true when n can be reached by walking backward over unplaced nodes. The walk starts
     * from an unplaced node that already has an incoming arc from a placed node other than source.
     * Each such arc starts a fresh walk with its own visited array.
     */
    private boolean reachesThrough(Graph graph, app.graph.Node n,
                                   boolean[] treeNodes, app.graph.Node source) {
        for (ArcIterator iri = graph.edgeIterator(); iri.hasCurrent();
             iri.next()) {
            app.graph.Arc ca = iri.getNode();
            if (ca.getSource() != source
                && treeNodes[ca.getSource().getIndex()]
                && !treeNodes[ca.getTarget().getIndex()]) {
                app.graph.Node nl = ca
                    .getTarget();
                boolean[] visitedNodes =
                    new boolean[graph.nodeCount()];
                countUnvisitedReverse(nl, treeNodes, visitedNodes);
                if (visitedNodes[n.getIndex()]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Second sweep of computeRankCount. Nodes are taken from the end of a SequenceComparator
     * ordering and pushed toward their successors. Crowding is recounted for each node exactly as
     * in the first sweep.
     */
    private void assignLevels(Graph graph, IntMap intMap, int rankCount, app.graph.Node start) {
        SequenceComparator comparator =
            new SequenceComparator(this, intMap);
        Bundle bundle = new Bundle(graph.getNodeArray());
        bundle.sort(comparator);
        Attributes layerAttr = graph.getAttributes(LayoutKeys.LAYER_KEY);
        Attributes loopAttr = graph.getAttributes(LayoutKeys.LOOP_KEY);
        l0:
            for (; !bundle.isEmpty(); ) {
            app.graph.Node n = bundle.pollLast();
            int rank = intMap.getInt(n);
            int[] ranksCount = new int[rankCount];
            for (NodeIterator iter = graph.nodeIterator();
                 iter.hasCurrent();
                 iter.next()) {
                app.graph.Node node = iter.getFirst();
                ++ranksCount[intMap.getInt(node)];
            }
            for (ArcIterator iter = graph.edgeIterator(); iter.hasCurrent();
                 iter.next()) {
                app.graph.Arc arc = iter.getNode();
                app.graph.Node src = (arc.getSource());
                if (src == start) {
                    continue;
                }
                if (layerAttr != null
                    && loopAttr != null
                    && (layerAttr.get(arc) == loopAttr.get(arc)
                    || layerAttr.get(arc) != null
                    && layerAttr.get(arc).equals(loopAttr.get(arc)))) {
                    continue;
                }
                for (int i = Math.min(intMap.getInt(arc.getSource()), intMap
                    .getInt(arc.getTarget())) + 1,
                         stop = Math.max(intMap.getInt(arc.getSource()), intMap
                             .getInt(arc.getTarget())) - 1;
                     i <= stop;
                     ++i) {
                    ++ranksCount[i];
                }
            }

            Map m = new HashMap();
            this.collectRankBounds(graph, intMap, m);
            for (Iterator itemIter = m.entrySet().iterator();
                 itemIter.hasNext();
                 ) {
                Map.Entry entry = (Map.Entry) itemIter.next();
                int[] range = (int[]) entry.getValue();
                for (int i = range[0]; i <= range[1]; ) {
                    ++ranksCount[i];
                    ++i;
                }
            }
            int minSpace = this.getSpacing();
            // upperBound is the lowest successor rank. A node without successors keeps MAX_VALUE
            // and is not moved.
            int upperBound = Integer.MAX_VALUE;
            app.graph.Arc arc = n.getFirstOut();
            for (; arc != null; arc = arc.getNextOut()) {
                upperBound = Math.min(intMap.getInt(arc.getTarget()),
                    upperBound);
            }
            // move the node towards its successors until a crowded layer is reached
            if (upperBound < Integer.MAX_VALUE) {
                // n moves to rank+1, rank+2, and so on while staying below upperBound. It stops at
                // a crowded layer when isTrivialSuccessorPath holds. Example: at rank 2 with a
                // successor at 6, n can reach 5 at most.
                for (int i = rank + 1; i < upperBound; ) {
                    if (ranksCount[i] >= minSpace
                        && this
                        .isTrivialSuccessorPath(n, intMap,
                        start)) {
                        continue l0;
                    }
                    intMap.setInt(n, i);
                    ++i;
                }
            }
        }
    }

    /* closes gaps between used levels so that the lowest level becomes 0; returns the level count */
    private int assignPositions(Graph graph,
                                Attributes intMap, DataAccessor treeNumberNodeMap) {
        if (graph.isEmpty()) {
            return 0;
        }
        app.graph.Node[] nodes = graph.getNodeArray();

        // Nodes are sorted by rank first. Source and target can be the same map, but each node's
        // rank is read before its own new value is written. The order of all later nodes is
        // already fixed in the array.
        ArraySorter.sort(nodes, ArraySorter.comparatorFor(intMap));

        int l = intMap.getInt(nodes[0]);
        int curLevel = l;
        // delta collects the starting level plus the size of every gap. Example, ranks 2, 2, 5, 6:
        // delta starts at 2, so both rank-2 nodes get 0. At 5, the two empty levels raise delta to
        // 4, giving 1. 6 gives 2, and the result is 6 - 4 + 1 = 3.
        int delta = l;
        for (int i = 0; i < nodes.length; ++i) {
            int currentRank = intMap.getInt(nodes[i]);
            if (currentRank - curLevel > 1) {
                delta += currentRank - curLevel - 1;
            }
            curLevel = currentRank;
            treeNumberNodeMap.setInt(nodes[i], currentRank - delta);
        }
        return curLevel - delta + 1;
    }

    /**
     * Entry point of the Layerer interface. Both pipelines write the layers into intMap and return
     * the layer count.
     */
    public int assignLayers(app.layout2.LayoutGraph graph, IntMap intMap,
                               NodeList nodeList) {
        return this.enabled
            ? this
            .computeRankCount(graph, intMap, nodeList)
            : this.computeBestLayering(graph, intMap, nodeList);
    }

    /**
     * Runs one plain pass, then compact passes that start from the previous layering. It continues
     * while each compact pass returns fewer layers than the one before. Counts 9, 7, 6, 6 stop
     * after the fourth pass and return 6. intMap keeps the result of the last pass.
     */
    private int computeBestLayering(LayoutGraph graph,
                                    IntMap intMap, NodeList nodeList) {
        int rc1 = computeLayeringPass(graph, intMap, nodeList, false);
        int rc2 = computeLayeringPass(graph, intMap, nodeList, true);
        while (rc1 > rc2) {
            rc1 = rc2;
            rc2 = computeLayeringPass(graph, intMap, nodeList, true);
        }
        return rc2;
    }

    /**
     * One pass: hide grouped nodes, add start, prune arcs with excludeGroupedNodes, and order the
     * nodes by tree numbers. It then seeds the ranks, pulls nodes toward their predecessors,
     * removes start and returns the highest rank + 1. There is no downward sweep and no gap
     * closing here, unlike computeRankCount.
     */
    public int computeLayeringPass(app.layout2.LayoutGraph graph, IntMap intMap,
                                   NodeList nodeList, boolean compact) {
        int rc = 0;
        RouteBuilder helper = new RouteBuilder(graph);
        GroupingTree groupingSupport =
            (GroupingTree) graph.getAttributes("groupingSupport").get(
            graph);
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            app.graph.Node node = iter.getFirst();
            if (groupingSupport.isGrouped(node)) {
                helper.removeNode(node);
            }
        }
        /* connect a virtual start node to all nodes that have no predecessor */
        CapacityMap overrideArcWeights =
            IntMaps.newMapView();
        app.graph.Node start = graph.createNode();
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            app.graph.Node node = iter.getFirst();
            if (node != start && node.getInDegree() == 0) {
                app.graph.Arc arc = graph.createEdge(start, node);
                overrideArcWeights.set(arc, true);
            }
        }
        this.excludeGroupedNodes(graph, helper);
        IntMap treeNumberNodeMap = IntMaps.ofInts(new int[graph.nodeCount()]);
        computeDepths(graph, treeNumberNodeMap);
        // Applies an order derived from the tree numbers to the graph's nodes before any rank is
        // seeded.
        graph.setNodeOrder(null, ArraySorter.toOrder(treeNumberNodeMap));
        helper.removeQueuedEdges();
        // Ranks 0, 1, 2, and so on follow the reverse of the Topological.sortNodes result, start
        // included, so rc ends equal to the node count.
        if (!compact) {
            Bundle topologicSorted = Topological.sortNodes(graph);
            topologicSorted.reverse();
            NodeIterator iter = topologicSorted.listCursor();
            for (; iter.hasCurrent(); iter.next()) {
                app.graph.Node n = iter.getFirst();
                intMap.setInt(n, rc++);
            }
        } else {
            // refine the layering of the previous pass
            intMap.setInt(start, -1);
            rc = 0;
            for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
                 iter.next()) {
                intMap.setInt(iter.getFirst(),
                    intMap.getInt(iter.getFirst()) + 1);
                rc = Math.max(rc, intMap.getInt(iter.getFirst()));
            }
            rc++;
        }
        IntMap maxRankMap = IntMaps.ofInts(new int[graph.nodeCount()]);
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            app.graph.Node n = iter.getFirst();
            assignMaxRank(maxRankMap, n, intMap);
        }
        // Nodes are taken from the end of the RankComparator ordering, which uses both the ranks
        // and the tree numbers.
        RankComparator rankComparator =
            new RankComparator(this, intMap,
                treeNumberNodeMap);
        Bundle bundle = new Bundle(graph.getNodeArray());
        bundle.sort(rankComparator);
        Attributes layerAttr = graph.getAttributes(LayoutKeys.LAYER_KEY);
        Attributes loopAttr = graph.getAttributes(LayoutKeys.LOOP_KEY);
        l0:
        for (; !bundle.isEmpty(); ) {
            app.graph.Node n = bundle.pollLast();
            int rank = intMap.getInt(n);
            // Crowding counts are rebuilt for each node as in computeRankCount, and the loop below
            // moves n toward its predecessors.
            int[] ranksCount = new int[rc];
            for (NodeIterator iter = graph.nodeIterator();
                 iter.hasCurrent();
                 iter.next()) {
                app.graph.Node node = iter.getFirst();
                ++ranksCount[intMap.getInt(node)];
            }

            for (ArcIterator iter = graph.edgeIterator();
                 iter.hasCurrent();
                 iter.next()) {
                app.graph.Arc arc = iter.getNode();
                app.graph.Node src = (arc.getSource());
                if (src == start) {
                    continue;
                }
                if (layerAttr != null
                    && loopAttr != null
                    && (layerAttr.get(arc) == loopAttr.get(arc)
                    || layerAttr.get(arc) != null
                    && layerAttr.get(arc).equals(loopAttr.get(arc)))) {
                    continue;
                }
                for (int i = Math.min(intMap.getInt(arc.getSource()),
                         intMap.getInt(arc.getTarget())) + 1,
                             stop = Math.max(intMap.getInt(arc.getSource()),
                                 intMap.getInt(arc.getTarget())) - 1;
                     i <= stop;
                     ++i) {
                    ++ranksCount[i];
                }
            }

            Map m = new HashMap();
            this.collectRankBounds(graph, intMap, m);
            for (Iterator itemIter = m.entrySet().iterator();
                 itemIter.hasNext();
                 ) {
                Map.Entry entry = (Map.Entry) itemIter.next();
                int[] range = (int[]) entry.getValue();
                for (int i = range[0]; i <= range[1]; ) {
                    ++ranksCount[i];
                    ++i;
                }
            }
            int minSpace = this.getSpacing();
            int upperBound = -1;
            app.graph.Arc arc = n.getFirstIn();
            for (; arc != null; arc = arc.getNextIn()) {
                upperBound = Math.max(intMap.getInt(arc.getSource()),
                    upperBound);
            }
            for (int i = rank - 1; i > upperBound; ) {
                if (ranksCount[i] >= minSpace
                    && this
                    .isTrivialPath(n, intMap, start)) {
                    continue l0;
                }
                intMap.setInt(n, i);
                --i;
            }
        }
        rc = 0;
        // Removing start and lowering every rank by one undoes the shift applied in a compact
        // pass.
        if (start != null) {
            graph.removeNode(start);
            for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
                 iter.next()) {
                app.graph.Node n = iter.getFirst();
                intMap.setInt(n, intMap.getInt(n) - 1);
            }
        }
        helper.reduceGraph();
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            rc = Math.max(rc, intMap.getInt(iter.getFirst()));
        }
        // Returns the highest rank + 1; empty layers inside that range are not closed here.
        return rc + 1;
    }

    /**
     * Counts only the nodes whose rank equals layer and compares that count with threshold. Arcs
     * passing through the layer are not included, unlike the crowding counts in the sweeps.
     */
    private boolean isLayerFull(Graph graph, Attributes intMap, int layer,
                                int threshold) {
        int count = 0;
        for (NodeIterator iter = graph.nodeIterator(); iter.hasCurrent();
             iter.next()) {
            if (intMap.getInt(iter.getFirst()) == layer) {
                ++count;
            }
        }
        return count >= threshold;
    }

    /**
     * Row placement is delegated to an EdgeEmitter built with this object as its LayererHost.
     */
    public void layer(app.layout2.LayoutGraph graph,
                            Rows rows,
                            NodeEdgeInfoProvider info) {
        EdgeEmitter emitter = new EdgeEmitter(this);
        emitter.layer(graph, rows, info);
    }
}
