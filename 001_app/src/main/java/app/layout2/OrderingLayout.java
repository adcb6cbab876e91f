package app.layout2;

/**
 * Orders groups of nodes along a line. Every group becomes a node of a helper
 * graph whose weighted edges come from the input edges and/or from groups
 * that share a cluster in a grouping tree. The arrangement that minimizes the
 * sum of weight * (position difference)^2 is searched by swapping adjacent
 * items, restarted from several random orders.
 */
public class OrderingLayout {
    public static final byte MODE_PAIRS = 0;   // weights from input edges only
    public static final byte MODE_CLUSTERS = 1; // weights from clusters only
    public static final byte MODE_BOTH = 2;    // both kinds of weights

    private OrderingLayout() {}

    /**
     * Orders the groups given by itemSlot with 5 rounds and both kinds of
     * edge weights.
     */
    public static void layout(app.graph.Graph g, app.graph.Attributes itemSlot) {
        layout(g, itemSlot, 5, MODE_BOTH);
    }

    /** Weight added for each pair of groups in one cluster. */
    private static final int CLUSTER_WEIGHT = 10;
    /** Weight added for each input edge between two groups. */
    private static final int PAIR_WEIGHT = 1;

    /**
     * Builds the helper graph with one node per group, runs the given number
     * of rounds of adjacent-swap minimization, each starting from a random
     * order, and writes the best position found to each group's
     * OrderedItem.
     */
    public static void layout(app.graph.Graph g, app.graph.Attributes itemSlot,
            int iterations, int mode) {
        if (g == null || itemSlot == null) return;

        app.graph.Graph R1 = new app.graph.Graph();
        app.graph.CapacityMap c1 = R1.newCapacityMap();
        app.graph.IntMap p = R1.newIntMap();
        assignClusters(R1, c1, g, itemSlot, p, mode);

        // pos2 keeps the best positions found so far, indexed by helper node index. With
        // iterations of 0 no round runs and every group gets position 0.
        int[] pos2 = new int[R1.nodeCount()];
        int[] pos1 = new int[R1.nodeCount()];
        // Starting at Double.MAX_VALUE makes the first round always become the best one.
        double cost1 = Double.MAX_VALUE;

        // The seed is fixed, so the same input always gives the same order.
        app.config.SeededRandom rnd = new app.config.SeededRandom(7L);

        // Split the items into visible and hidden ones; hidden items are
        // sorted and marked so that they are never swapped with each other.
        app.graph.IntMap hiddenItem = app.config.IntMaps.ofBooleans(
                new boolean[R1.nodeCount()]);
        app.graph.Bundle visible = new app.graph.Bundle();
        app.graph.Bundle hidden = new app.graph.Bundle();
        for (app.graph.NodeIterator gen = R1.nodes(); gen.ok(); gen.step()) {
            app.graph.Node ge = gen.node();
            OrderedItem lc = (OrderedItem) p.get(ge);
            if (lc.isVisible()) {
                visible.add(ge);
                hiddenItem.setBool(ge, false);
            } else {
                hidden.add(ge);
                hiddenItem.setBool(ge, true);
            }
        }
        app.graph.Node[] visSort = visible.toNodeArray();
        app.graph.Node[] hidSort = hidden.toNodeArray();
        // Hidden items keep this sorted relative order for good: interleave never reorders them,
        // and the swap loop never swaps two adjacent hidden items.
        app.config.ArraySorter.sort(hidSort, new DataAcceptorFactory(p));
        app.graph.Node[] node1 = interleave(visSort, hidSort, rnd);

        // Random restarts; the best arrangement is kept.
        for (int i = 0; i < iterations; ++i) {
            // pos1 is the inverse of node1 (node index to slot). It is rebuilt each round because
            // node1 is a fresh order.
            for (int index = 0; index < node1.length; index++) {
                int idx = node1[index].getIndex();
                pos1[idx] = index;
            }
            // The full cost is computed only here. After this, cost2 is updated by the swap
            // deltas.
            double cost2 = totalCost(R1, c1, pos1);

            // This ends because every accepted swap lowers the integer-valued cost by at least 1,
            // and the cost never goes below 0.
            for (;;) { // swap adjacent items as long as that lowers the cost
                boolean progressed = false;
                for (int p0 = 1; p0 < node1.length; p0++) {
                    // hidden items are not reordered among themselves
                    if (hiddenItem.getBool(node1[p0 - 1]) && hiddenItem.getBool(node1[p0])) {
                        continue;
                    }
                    double d = swapDelta(node1[p0 - 1], node1[p0], pos1, c1);
                    if (d < 0) {
                        // pos1 is updated from the old node1 entries before the array swap, so
                        // both arrays stay in step.
                        pos1[node1[p0 - 1].getIndex()]++;
                        pos1[node1[p0].getIndex()]--;
                        app.graph.Node t = node1[p0 - 1]; node1[p0 - 1] = node1[p0]; node1[p0] = t;
                        cost2 += d;
                        progressed = true;
                    }
                }
                if (!progressed) break;
            }
            // Strictly greater: on a tie the earlier round is kept.
            if (cost1 > cost2) {
                // This is a copy, not an alias, because pos1 is overwritten in the next round.
                for (int index = 0; index < pos1.length; index++) pos2[index] = pos1[index];
                cost1 = cost2;
            }
            // The order drawn after the last round is never used.
            node1 = interleave(visSort, hidSort, rnd);
        }

        for (app.graph.NodeIterator gen = R1.nodes(); gen.ok(); gen.step()) {
            app.graph.Node ge = gen.node();
            OrderedItem lc = (OrderedItem) p.get(ge);
            lc.setPosition(pos2[ge.getIndex()]);
        }
        // The maps are freed before the graph that created them is disposed.
        R1.freeIntMap(p);
        R1.disposeCapacityMap(c1);
        R1.clear();
    }

    /**
     * Shuffles the visible items and merges them at random with the hidden
     * items, which keep their order.
     */
    private static app.graph.Node[] interleave(app.graph.Node[] visSort,
            app.graph.Node[] hidSort, app.config.SeededRandom rnd) {
        // This shuffles the caller's array in place, so visSort changes with every call.
        rnd.shuffle(visSort);
        app.graph.Node[] node1 = new app.graph.Node[visSort.length + hidSort.length];
        int vi = 0, hi = 0;
        for (int i = 0; i < node1.length; ++i) {
            // Take a visible item with probability (visible left) / (items left), which gives a
            // uniform random merge. The bound is at least 1 because items remain while i < length.
            if (rnd.nextInt((visSort.length - vi) + (hidSort.length - hi)) < visSort.length - vi) {
                node1[i] = visSort[vi++];
            } else {
                node1[i] = hidSort[hi++];
            }
        }
        return node1;
    }

    /**
     * Creates one node of GRnew per distinct non-null group value of the
     * nodes of g, stores that value for the new node and adds the weighted
     * edges between groups selected by mode.
     *
     * @param GRnew the helper graph
     * @param c the edge weights of GRnew
     * @param g the input graph
     * @param element0 the group value of each node of g
     * @param p receives the group value of each node of GRnew
     * @param mode MODE_PAIRS, MODE_CLUSTERS or MODE_BOTH
     */
    private static void assignClusters(app.graph.Graph GRnew, app.graph.CapacityMap c,
            app.graph.Graph g, app.graph.Attributes element0, app.graph.IntMap p, int mode) {
        // one new node per distinct group value
        java.util.Map node0 = new java.util.HashMap();
        for (app.graph.NodeIterator gen = g.nodes(); gen.ok(); gen.step()) {
            app.graph.Node ge = gen.node();
            Object elem = element0.get(ge);
            // Nodes with a null group are ignored. The first node carrying a value creates its
            // helper node.
            if (elem != null && !node0.containsKey(elem)) {
                app.graph.Node vNew = GRnew.createNode();
                node0.put(elem, vNew);
                p.set(vNew, elem);
            }
        }

        // Edges of GRnew, indexed by [lower node index][higher node index].
        app.graph.Arc[][] e = new app.graph.Arc[GRnew.nodeCount()][GRnew.nodeCount()];

        // Both passes share e, so weights add on one arc. A pair in one cluster with 3 input edges
        // between them gets 10 + 3 = 13.
        if (mode == MODE_CLUSTERS || mode == MODE_BOTH) {
            accumulateClusterCosts(g, GRnew, element0, node0, c, e);
        }
        if (mode == MODE_PAIRS || mode == MODE_BOTH) {
            accumulatePairCosts(g, GRnew, element0, node0, c, e);
        }
    }

    /** Adds PAIR_WEIGHT for every edge of g that joins two different groups. */
    private static void accumulatePairCosts(app.graph.Graph g, app.graph.Graph GRnew,
            app.graph.Attributes element0, java.util.Map node0,
            app.graph.CapacityMap c, app.graph.Arc[][] e) {
        // vArr is looked up by node index, which must match the e indices.
        app.graph.Node[] vArr = GRnew.getNodeArray();
        for (app.graph.ArcIterator it = g.edges(); it.ok(); it.step()) {
            app.graph.Arc edge = it.arc();
            Object u = element0.get(edge.getSource());
            Object v = element0.get(edge.getTarget());
            // Edges touching a node without a group add nothing.
            if (u == null || v == null) continue;
            app.graph.Node rU = (app.graph.Node) node0.get(u);
            app.graph.Node rV = (app.graph.Node) node0.get(v);
            // Edges inside one group make no self-loop.
            if (rU == rV) continue;
            int iLo = Math.min(rU.getIndex(), rV.getIndex());
            int iHi = Math.max(rU.getIndex(), rV.getIndex());
            if (e[iLo][iHi] == null) {
                app.graph.Arc eNew = GRnew.addEdge(vArr[iLo], vArr[iHi]);
                e[iLo][iHi] = eNew;
                c.set(eNew, PAIR_WEIGHT);
            } else {
                c.set(e[iLo][iHi], c.getInt(e[iLo][iHi]) + PAIR_WEIGHT);
            }
        }
    }

    /**
     * Does nothing unless g is a tree. For every node the tree reports as
     * grouped, collects the distinct groups of the nodes below getGroup(w)
     * that are not grouped themselves and adds CLUSTER_WEIGHT between each
     * pair of them.
     */
    private static void accumulateClusterCosts(app.graph.Graph g, app.graph.Graph GRnew,
            app.graph.Attributes element0, java.util.Map node0,
            app.graph.CapacityMap c, app.graph.Arc[][] e) {
        if (!app.layout2.routing.GroupingTree.isApplicable(g)) return;
        app.layout2.routing.GroupingTree treeG
                = new app.layout2.routing.GroupingTree(g);
        // This stops a group from entering one cluster twice when several children share it, so
        // each pair gets CLUSTER_WEIGHT once per cluster.
        app.graph.IntMap treeVisited = GRnew.newIntMap();
        for (app.graph.NodeIterator it = g.nodes(); it.ok(); it.step()) {
            VISIT_NEXT_NODE:
            {
                app.graph.Node w = it.node();
                if (!treeG.isGroupNode(w)) break VISIT_NEXT_NODE;

                // set of group nodes in GRnew belonging to one cluster
                app.graph.Bundle cluster = new app.graph.Bundle();
                for (app.graph.NodeIterator ptr = treeG.getChildren(w).newCursor();
                        ptr.ok(); ptr.step()) {
                    app.graph.Node child = ptr.node();
                    // Only direct children that are not grouped themselves count.
                    if (treeG.isGroupNode(child)) continue;
                    Object dNew = element0.get(child);
                    if (dNew != null) {
                        app.graph.Node dNewNode = (app.graph.Node) node0.get(dNew);
                        if (treeVisited.getBool(dNewNode) == true) continue;
                        cluster.add(dNewNode);
                        treeVisited.setBool(dNewNode, true);
                    }
                }
                app.graph.Node[] clusterArr = cluster.toNodeArray();
                accumulateCluster(clusterArr, GRnew, c, e);
                // Flags are cleared so the same group can join later clusters.
                for (app.graph.NodeIterator cp = cluster.newCursor(); cp.ok(); cp.step()) {
                    app.graph.Node e_ = cp.node();
                    treeVisited.setBool(e_, false);
                }
            }
        }
        treeG.release();
        GRnew.freeIntMap(treeVisited);
    }

    /**
     * Adds CLUSTER_WEIGHT to the edge between every pair of the given group
     * nodes; a missing edge is created from the lower to the higher index.
     */
    private static void accumulateCluster(app.graph.Node[] c,
            app.graph.Graph GRnew, app.graph.CapacityMap cost,
            app.graph.Arc[][] e) {
        // With fewer than 2 nodes no edge is added. k nodes give k(k-1)/2 additions.
        for (int i = 0; i < c.length - 1; i++) {
            app.graph.Node e_ = c[i];
            for (int j = i + 1; j < c.length; j++) {
                app.graph.Node u, v;
                // Orienting lower to higher matches the layout of e used by the pair pass.
                if (e_.getIndex() < c[j].getIndex()) {
                    u = e_; v = c[j];
                } else {
                    u = c[j]; v = e_;
                }
                if (e[u.getIndex()][v.getIndex()] == null) {
                    app.graph.Arc eNew = GRnew.addEdge(u, v);
                    e[u.getIndex()][v.getIndex()] = eNew;
                    cost.set(eNew, CLUSTER_WEIGHT);
                } else {
                    cost.set(e[u.getIndex()][v.getIndex()], cost.getInt(e[u.getIndex()][v.getIndex()]) + CLUSTER_WEIGHT);
                }
            }
        }
    }

    /**
     * Cost change when the adjacent items a (before) and b (after) swap
     * places. Edges between a and b keep their length and are skipped.
     */
    private static double swapDelta(app.graph.Node a, app.graph.Node b,
            int[] pos, app.graph.Attributes cost) {
        int n = 0;
        int ia = pos[a.getIndex()];
        int ib = pos[b.getIndex()];
        // a moves from ia to ia+1. With weight 2, ia = 3 and a neighbour at 0, the change is 2 *
        // (16 - 9) = 14.
        for (app.graph.ArcIterator it = a.newLinkedCursor(); it.ok(); it.step()) {
            app.graph.Arc inc = it.arc();
            int ip = pos[inc.opposite(a).getIndex()];
            // Only b sits at ib, so this skips exactly the a-b edges, whose length stays 1.
            if (ip != ib) {
                n = (int) (n + cost.getInt(inc) * (
                        (squaredDistance(ia + 1, ip) - squaredDistance(ia, ip))));
            }
        }
        // b moves from ib to ib-1 = ia. A negative sum means the swap lowers the cost.
        for (app.graph.ArcIterator it = b.newLinkedCursor(); it.ok(); it.step()) {
            app.graph.Arc inc = it.arc();
            int ip = pos[inc.opposite(b).getIndex()];
            if (ip != ia) {
                n = (int) (n + cost.getInt(inc) * (
                        (squaredDistance(ib - 1, ip) - squaredDistance(ib, ip))));
            }
        }
        return n;
    }

    /** Total arrangement cost: sum of weight * squared position difference. */
    private static double totalCost(app.graph.Graph R1,
            app.graph.Attributes cost, int[] pos) {
        double f = 0;
        for (app.graph.NodeIterator it = R1.nodes(); it.ok(); it.step()) {
            app.graph.Node u = it.node();
            int iu = pos[u.getIndex()];
            for (app.graph.ArcIterator eIt = u.newEdgeCursor(); eIt.ok(); eIt.step()) {
                app.graph.Arc edge = eIt.arc();
                int iv = pos[edge.getTarget().getIndex()];
                double m = cost.getInt(edge);
                f = f + m * (squaredDistance(iu, iv));
            }
        }
        return f;
    }

    private static double squaredDistance(int i, int j) {
        // The values are whole numbers, so the int casts in swapDelta lose nothing.
        return Math.pow(Math.abs(i - j), 2);
    }
}
