package app.partition;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.graph.PathIterator;

/**
 * The settings and the cost model of the split states: a bundle with more nodes than the split
 * threshold is split at its most expensive arcs, an arc costing more the fewer neighbours its ends
 * share; free arcs (at a node of degree 1) are split last if avoidFreeEdges.
 */
final class Context {
    private final int splitThreshold;
    private final boolean avoidFreeEdges;
    private final double scale;
    private CapacityMap edgeCosts;

    Context(int splitThreshold, boolean avoidFreeEdges, double scale) {
        this.splitThreshold = splitThreshold;
        this.avoidFreeEdges = avoidFreeEdges;
        this.scale = scale;
    }

    static int splitThreshold(Context c) {
        return c.splitThreshold;
    }

    static int threshold(Context c) {
        return c.splitThreshold;
    }

    static boolean avoidFreeEdges(Context c) {
        return c.avoidFreeEdges;
    }

    static double scale(Context c) {
        return c.scale;
    }

    static Context costModel(Context c) {
        return c;
    }

    static Context solver(Context c) {
        return c;
    }

    /**
     * The cost of each arc inside the bundle: 1 less the share of the smaller neighbourhood its
     * two ends have in common.
     */
    void computeCosts(Graph graph, Bundle bundle, CapacityMap costs) {
        java.util.Set members = new java.util.HashSet(bundle);
        for (NodeIterator it = bundle.nodes(); it.hasCurrent(); it.next())
            for (Arc a = it.node().getFirstOut(); a != null; a = a.getNextSource())
                if (members.contains(a.getTarget()))
                    costs.setDouble(a, cost(a));
        edgeCosts = costs;
    }

    static double cost(Arc a) {
        java.util.Set ns = neighbours(a.getSource()), nt = neighbours(a.getTarget());
        int smaller = Math.min(ns.size(), nt.size());
        ns.retainAll(nt);
        return smaller <= 1 ? 1.0 : 1.0 - (double) ns.size() / (smaller - 1);
    }

    private static java.util.Set neighbours(Node n) {
        java.util.Set set = new java.util.HashSet();
        for (NodeIterator it = n.newNodeEdgeCursor(); it.hasCurrent(); it.next())
            set.add(it.node());
        return set;
    }

    /**
     * The costs computed last.
     */
    Attributes edgeCosts() {
        return edgeCosts;
    }

    /**
     * Marks the nodes of the bundle (1) and the arcs between them as visited.
     */
    void expand(Graph graph, Bundle bundle, IntMap nodeMarks, CapacityMap visited) {
        java.util.Set members = new java.util.HashSet(bundle);
        for (NodeIterator it = bundle.nodes(); it.hasCurrent(); it.next()) {
            if (nodeMarks != null)
                nodeMarks.setInt(it.node(), 1);
            for (Arc a = it.node().getFirstOut(); a != null; a = a.getNextSource())
                if (members.contains(a.getTarget()))
                    visited.setBool(a, true);
        }
    }

    /**
     * Gives the arcs not visited cost 0, so that they are split last.
     */
    static void markEdges(ArcIterator arcs, CapacityMap costs, CapacityMap visited) {
        for (; arcs.hasCurrent(); arcs.next())
            if (!visited.getBool(arcs.arc()))
                costs.setDouble(arcs.arc(), 0);
    }

    /**
     * Collects the ends of the arc and their neighbours (members, marked 1), and the arcs at the
     * ends (nodeSet).
     */
    static void collectMembers(Arc arc, Attributes costs, Bundle members, NodeList nodeSet, IntMap nodeMarks) {
        Node[] ends = {arc.getSource(), arc.getTarget()};
        for (int i = 0; i < ends.length; i++) {
            if (nodeMarks.getInt(ends[i]) == 0) {
                nodeMarks.setInt(ends[i], 1);
                members.add(ends[i]);
            }
            for (ArcIterator it = ends[i].newLinkedCursor(); it.hasCurrent(); it.next()) {
                Node other = it.arc().opposite(ends[i]);
                if (!nodeSet.contains(it.arc()))
                    nodeSet.add(it.arc());
                if (nodeMarks.getInt(other) == 0) {
                    nodeMarks.setInt(other, 1);
                    members.add(other);
                }
            }
        }
    }

    /**
     * Recomputes the cost of the arcs of the cursor that were visited.
     */
    static void updateCosts(PathIterator arcs, NodeMap costs, Attributes visited) {
        for (; arcs.hasCurrent(); arcs.next()) {
            Arc a = (Arc) arcs.getCurrent();
            if (visited.getBool(a))
                costs.setDouble(a, cost(a));
        }
    }
}
