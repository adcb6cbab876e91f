/*
 * Groups layout graphs into trees by building a weighted graph with one node per layout graph,
 * where an edge joins two graphs of equal height when their neighbour cost or spacing cost is
 * positive. Edge keys live in the edgeSet heap, and the raw costs live in costMap. In priority
 * mode, extractTree starts from a node taken from the degree-keyed subtreeSet and grows a tree of
 * up to nodeCount nodes along the strongest incident edges, removing each edge it uses. Otherwise
 * it polls a single edge. chooseNextNode then collapses an extracted subtree into one dummy node,
 * merging and rekeying the edges that leave it. The dummy becomes the next start node, so callers
 * alternate extractTree and chooseNextNode until extractTree returns null.
 */
package app.graph.layout.mapping;

import java.util.HashMap;
import java.util.HashSet;

import app.config.IntMaps;
import collections.priority.IntHeapQueue;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.PathIterator;
import app.layout2.LayoutGraph;

/**
 * Extracts trees from a graph through removing some edges.
 **/
class TreeBuilder {

    /** The outer. */
    private final PathList outer;

    /** The edge set. */
    private final IntHeapQueue edgeSet;

    /** The node list. */
    private final Graph nodeList;

    /** Fix first layer? */
    private final boolean fixedFlag;

    /** Maximum number of nodes in an extracted tree. */
    private final int nodeCount;

    /**
     * Exists only when the outer list has a priority queue; each node is keyed by its current
     * degree.
     */
    private IntHeapQueue subtreeSet;

    /** The widths. */
    private IntMap widthMap;

    /** The heights. */
    private IntMap heightMap;

    /** Maps each node to its source layout graph. */
    private IntMap leftMap;

    /** The cost DP. */
    private CapacityMap costMap;

    /**
     * Node from which the next tree grows; the constructor, extractTree and chooseNextNode set it.
     */
    private Node current;

    /**
     * Instantiates a new tree builder.
     *
     * @param graph the graph
     * @param fixFirstLayer the fix first layer
     * @param nodeCount the node count
     */
    TreeBuilder(PathList outer, EdgeList graph, boolean fixFirstLayer, int nodeCount) {
        boolean trace = PathList.trace;
        this.outer = outer;
        CapacityMap m = IntMaps.newMapView();
        // The capacity of n squared covers every possible pair edge; for example, 4 layout graphs
        // give 16 slots for at most 6 edges.
        edgeSet = new IntHeapQueue(graph.size() * graph.size(), m, m);
        // Must run after outer is assigned, because it reads widths, heights and costs through it;
        // it also creates the node and cost maps.
        nodeList = buildEdgeCosts(graph);
        fixedFlag = fixFirstLayer;
        this.nodeCount = nodeCount;
        if (PathList.hasPriorityQueue(outer)) {
            IntMap degrees = IntMaps.newMap();
            subtreeSet = new IntHeapQueue(nodeList.nodeCount(), degrees, degrees);
            for (NodeIterator it = nodeList.nodeIterator(); it.hasCurrent(); it.next()) {
                Node v = it.getFirst();
                subtreeSet.add(v, v.getDegree());
                if (trace) return;
            }
            // The first start node is the head of the degree queue.
            current = (Node) subtreeSet.poll();
        }
    }

    public int getNodeCount() {
        return nodeCount;
    }

    private Graph buildEdgeCosts(EdgeList graph) {
        boolean trace = PathList.trace;
        Graph result = new Graph();
        Node[] graphNodes;

        leftMap = IntMaps.newMap();
        widthMap = IntMaps.newMap();
        heightMap = IntMaps.newMap();
        for (PathIterator it = graph.newCursor(); it.hasCurrent(); it.next()) {
            LayoutGraph src = (LayoutGraph) it.getCurrent();
            Node v = result.createNode();
            leftMap.set(v, src);
            widthMap.setInt(v, PathList.widthOf(outer, src));
            // Without heights, heightMap stays empty, so every later height lookup yields null.
            if (PathList.hasHeights(outer)) {
                heightMap.set(v, PathList.heightOf(outer, src));
            }
            if (trace) break;
        }
        graphNodes = result.getNodeArray();
        costMap = IntMaps.newMapView();
        forLoop:
        for (int i = 0; i < graphNodes.length - 1; i++) {
            Object u = leftMap.get(graphNodes[i]);
            Object hu = heightMap.get(graphNodes[i]);
            // Neighbour costs of u are fetched once and reused for all its partners.
            HashMap costs = PathList.neighbourCosts(outer, (Graph) u);
            for (int j = i + 1; j < graphNodes.length; j++) {
                Object v = leftMap.get(graphNodes[j]);
                Object hv = heightMap.get(graphNodes[j]);
                boolean heq = PathList.sameHeight(outer, hu, hv);
                if (trace) break forLoop;
                if (heq) {
                    int cost = 0;
                    int dist = 0;
                    if (costs.containsKey(v)) {
                        cost = ((Integer) costs.get(v)).intValue();
                    }
                    dist = PathList.spacingCost(outer, (Graph) u, (Graph) v, 100);
                    // Pairs with neither a neighbour cost nor a spacing cost get no edge and can
                    // never be grouped directly.
                    if (cost > 0 || dist > 0) {
                        Arc e = result.createEdge(graphNodes[i], graphNodes[j]);
                        // The raw cost is kept apart from the key so chooseNextNode can sum costs
                        // when edges merge.
                        costMap.set(e, cost);
                        // The key is 200 minus the combined score; for example, a spacing cost of
                        // 30 and a combined cost of 50 give a key of 120.
                        setEdgeCost(e, 200 - (dist + PathList.combinedCost(cost, widthMap.getInt(e.getSource()) + widthMap.getInt(e.getTarget()), 100)));
                    }
                }
                if (trace) break;
            }
            if (trace) break;
        }
        return result;
    }

    /**
     * Removes leaf layout graphs of the subgraph when the first layer is fixed. For other nodes
     * still queued, it refreshes their degree key, since extraction has deleted some of their
     * edges.
     */
    public void removeEdgesOf(SubgraphBuilder sg) {
        boolean trace = PathList.trace;
        /* remove leaves */
        for (NodeIterator it = SubgraphBuilder.nodeSetOf(sg).newCursor(); it.hasCurrent(); it.next()) {
            Node v = it.getFirst();
            LayoutGraph n = (LayoutGraph) leftMap.get(v);
            if (fixedFlag && PathList.isTreeLeaf(outer, n)) {
                removeNode(v);
            } else if (subtreeSet.contains(v)) {
                subtreeSet.update(v, v.getDegree());
            }
            if (trace) break;
        }
    }

    /**
     * Sets the cost of an edge.
     */
    public void setEdgeCost(Arc e, int cost) {
        // Adds or updates, so callers need not know whether the edge is already in the heap.
        if (edgeSet.contains(e)) {
            edgeSet.update(e, cost);
        } else {
            edgeSet.add(e, cost);
        }
    }

    /**
     * Generates a new tree and removes it from the graph.
     *
     * @return the tree
     */
    public SubgraphBuilder extractTree() {
        boolean trace = PathList.trace;
        // A null result tells the caller that no edges are left to group.
        if (nodeList.edgeCount() == 0) {
            return null;
        }
        // Without a priority queue, the tree is just the single edge polled from the heap.
        if (!PathList.hasPriorityQueue(outer)) {
            Arc e = (Arc) edgeSet.poll();
            return new SubgraphBuilder(this.outer, e, leftMap);
        }
        // skip nodes until one with remaining edges is found
        do {
            boolean remove;
            if (nodeList.containsNode(current)) {
                if (current.getDegree() != 0) {
                    break;
                }
                remove = subtreeSet.contains(current);
            } else {
                remove = subtreeSet.contains(current);
            }
            if (remove) {
                nodeList.removeNode(current);
                subtreeSet.remove(current);
            }
            current = (Node) subtreeSet.poll();
        } while (!trace);
        // t keeps the tree's nodes in order of addition, s gives membership checks, and b is the
        // stack of nodes still to expand.
        Bundle t = new Bundle();
        HashSet s = new HashSet();
        t.add(current);
        s.add(current);
        // Counts the start node, so at most nodeCount - 1 more nodes are added.
        int ti = 1;
        Bundle b = new Bundle();
        outerLoop:
        while (ti < nodeCount) {
            outerLoop2:
            for (ArcIterator it = sortedEdgesOf(current).listCursor(); it.hasCurrent(); it.next()) {
                if (!(ti < nodeCount)) {
                    break outerLoop2;
                }
                Arc e = it.getNode();
                // An edge adds whichever endpoint is not yet in the tree; edges with both
                // endpoints already in the tree are skipped and stay in the graph.
                if (!s.contains(e.getSource())) {
                    ti++;
                    t.add(e.getSource());
                    s.add(e.getSource());
                    b.add(e.getSource());
                    // The used edge leaves both the heap and the graph, so no later tree can use
                    // it again.
                    edgeSet.remove(e);
                    nodeList.deleteEdge(e);
                } else if (!s.contains(e.getTarget())) {
                    ti++;
                    t.add(e.getTarget());
                    s.add(e.getTarget());
                    b.add(e.getTarget());
                    edgeSet.remove(e);
                    nodeList.deleteEdge(e);
                }
                if (trace) break;
            }
            if (!(ti < nodeCount)) {
                break outerLoop;
            }
            // An empty stack means no added node is left to expand, so the tree stays smaller than
            // nodeCount.
            if (b.isEmpty()) {
                break outerLoop;
            }
            // Taking the last added node grows the tree depth-first; for example, with nodeCount 3
            // and start A linked to B and C, both are added from A and the loop stops.
            current = b.pollLast();
            if (trace) break;
        }
        return new SubgraphBuilder(this.outer, t, s, leftMap);
    }

    /**
     * Sorts the incident edges of v by descending edgeSet key through AdjacentEdgeComparator.
     */
    private NodeList sortedEdgesOf(Node v) {
        NodeList out = new NodeList(v.newLinkedCursor());
        out.sort(new AdjacentEdgeComparator(this));
        return out;
    }

    /**
     * Replaces the extracted subtree with a dummy node that stands for the layout graph num. It
     * carries the subtree's summed weight as its width, and it takes over the subtree's outside
     * edges between equal heights.
     */
    public Node chooseNextNode(SubgraphBuilder subtree, LayoutGraph num) {
        boolean trace = PathList.trace;
        // Add dummy node
        Node dummy = nodeList.createNode();

        // Store dummy params
        leftMap.set(dummy, num);
        if (PathList.hasHeights(outer)) {
            heightMap.set(dummy, PathList.heightOf(outer, num));
        }
        // The subtree is replaced by the dummy node.
        // Edges leaving the subtree are redirected to the dummy.
        int widthSum = SubgraphBuilder.weightOf(subtree, widthMap, costMap);
        widthMap.setInt(dummy, widthSum);
        Object hu = heightMap.get(dummy);
        NodeIterator nodeIt = SubgraphBuilder.nodeSetOf(subtree).newCursor();
        while (nodeIt.hasCurrent()) {
            Node v = nodeIt.getFirst();
            // Iterates over a copy of v's edges, since changeEdge rewires edges of v while the
            // loop runs.
            NodeList adjList = new NodeList(v.newLinkedCursor());
            if (trace) return dummy;
            ArcIterator it = adjList.listCursor();
            while (it.hasCurrent()) {
                Arc e = it.getNode();
                Node u = e.opposite(v);
                Object hv = heightMap.get(u);
                boolean uNotInNodeSet = !SubgraphBuilder.containsNodeOf(subtree, u);
                if (trace || uNotInNodeSet) {
                    boolean heq = PathList.sameHeight(outer, hu, hv);
                    if (trace || heq) {
                        Graph unum = (Graph) leftMap.get(u);
                        Arc e2 = dummy.findEdge(u);
                        int w2 = widthMap.getInt(u) + widthSum;
                        // When the dummy already links to u, the two costs are summed into that
                        // edge; for example, costs 10 and 20 give 30, and the edge is rekeyed from
                        // 30.
                        if (e2 != null) {
                            // found another edge to node u.
                            int c2 = costMap.getInt(e) + costMap.getInt(e2);
                            costMap.set(e2, c2);
                            setEdgeCost(e2, 200 - (PathList.combinedCost(c2, w2, 100) + PathList.spacingCost(outer, num, unum, 100)));
                            if (trace) {
                                setEdgeCost(e, 200 - (PathList.combinedCost(costMap.getInt(e), w2, 100) + PathList.spacingCost(outer, num, unum, 100)));
                                nodeList.changeEdge(e, u, dummy);
                            }
                        } else {
                            setEdgeCost(e, 200 - (PathList.combinedCost(costMap.getInt(e), w2, 100) + PathList.spacingCost(outer, num, unum, 100)));
                            nodeList.changeEdge(e, u, dummy);
                        }
                    }
                }
                it.next();
                if (trace) break;
            }
            // Removes v together with any edge not moved to the dummy, including the merged ones.
            removeNode(v);
            nodeIt.next();
            if (trace) break;
        }
        // The dummy becomes the start node for the next extraction.
        current = dummy;
        return dummy;
    }

    /**
     * Remove Node from Graph
     *
     * @param v Node
     */
    private void removeNode(Node v) {
        // Incident edges leave the heap before the node leaves the graph, so the heap never keeps
        // edges of removed nodes.
        boolean trace = PathList.trace;
        for (ArcIterator it = v.newLinkedCursor(); it.hasCurrent(); it.next()) {
            edgeSet.remove(it.getNode());
            if (trace) break;
        }
        if (PathList.hasPriorityQueue(outer)) {
            if (subtreeSet.contains(v)) {
                subtreeSet.remove(v);
            }
        }
        nodeList.removeNode(v);
    }

    /**
     * Gives AdjacentEdgeComparator access to the edge keys.
     */
    static IntHeapQueue getEdgeSet(TreeBuilder i) {
        return i.edgeSet;
    }
}
