package app.partition;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * The graph analysis job of the library's example, on graphs made here: the algorithms of this
 * package are package-private, so the example reaches them from inside it.
 */
public final class AnalysisExample {
    private AnalysisExample() {
    }

    /**
     * A graph with the given node count and arcs, each arc a pair of node indices.
     */
    /**
     * The label of the lowest common ancestor of two nodes in the cluster hierarchy their labels
     * give, found by {@link LcaFinder} in the hierarchy's copy forest.
     */
    static NodeLabel lowestCommonCluster(Graph g, IntMap labelOf, Node first, Node second) {
        NodeMapper forest = new NodeMapper(null, g, labelOf, (byte) 0);
        Node a = null, b = null;
        for (NodeIterator c = forest.getGraph().nodes(); c.hasCurrent(); c.next()) {
            if (forest.getOriginOf(c.node()) == first)
                a = c.node();
            if (forest.getOriginOf(c.node()) == second)
                b = c.node();
        }
        return forest.entryOf(new LcaFinder(forest, a, b).getLca());
    }

    static Graph graph(int nodes, int[][] arcs) {
        Graph g = new Graph();
        Node[] n = new Node[nodes];
        for (int i = 0; i < nodes; i++)
            n[i] = g.createNode();
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        return g;
    }

    /** Two triangles joined by the bridge 2-3. */
    static final int[][] TRIANGLES = {{0, 1}, {1, 2}, {2, 0}, {2, 3}, {3, 4}, {4, 5}, {5, 3}};

    /** Two groups of four nodes, each with all six arcs inside it, joined by the arc 3-4. */
    static final int[][] TWO_CLIQUES = {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}, {3, 4},
        {4, 5}, {4, 6}, {4, 7}, {5, 6}, {5, 7}, {6, 7}};

    public static void run() {
        Graph square = graph(4, new int[][] {{0, 1}, {1, 2}, {2, 3}, {3, 0}});
        IntMap colours = square.newIntMap();
        boolean bipartite = Bipartite.isBipartite(square, colours);
        System.out.println("square bipartite: " + bipartite + ", colours: " + values(square, colours));
        System.out.println("two triangles bipartite: " + Bipartite.isBipartite(graph(6, TRIANGLES)));

        Graph triangles = graph(6, TRIANGLES);
        CapacityMap component = triangles.newCapacityMap();
        IntMap articulation = triangles.newIntMap();
        ComponentFinder finder = new ComponentFinder(component, articulation);
        finder.begin(triangles);
        StringBuilder s = new StringBuilder("biconnected components (" + finder.componentCount + "):");
        for (ArcIterator c = triangles.edges(); c.hasCurrent(); c.next()) {
            Arc a = c.edge();
            s.append(' ').append(a.getSource().getIndex()).append('-').append(a.getTarget().getIndex())
             .append('=').append(component.getInt(a));
        }
        s.append("; articulation nodes:");
        for (NodeIterator c = triangles.nodes(); c.hasCurrent(); c.next())
            if (articulation.getBool(c.node()))
                s.append(' ').append(c.node().getIndex());
        System.out.println(s);

        int[] dfs = new int[6], completion = new int[6];
        new DfsNumbering(dfs, completion).begin(triangles);
        System.out.println("DFS numbers: " + java.util.Arrays.toString(dfs) + ", completion numbers: "
            + java.util.Arrays.toString(completion));

        Graph dag = graph(5, new int[][] {{3, 1}, {1, 0}, {3, 4}, {4, 0}, {2, 4}});
        Bundle order = Topological.topologicalSort(dag);
        s = new StringBuilder("topological order:");
        for (NodeIterator c = order.newCursor(); c.hasCurrent(); c.next())
            s.append(' ').append(c.node().getIndex());
        System.out.println(s);

        Graph layered = graph(5, new int[][] {{0, 1}, {1, 2}, {0, 3}, {3, 4}, {4, 2}, {0, 2}});
        IntMap ranks = layered.newIntMap();
        int layers = new NetworkSimplex().solve(layered, ranks, null, null);
        System.out.println("network simplex ranks (" + layers + " layers): " + values(layered, ranks));

        Graph cliques = graph(8, TWO_CLIQUES);
        IntMap community = cliques.newIntMap();
        new LouvainDriver().run(cliques, community, null, cliques.newIntMap());
        System.out.println("Louvain communities: " + values(cliques, community));

        IntMap group = cliques.newIntMap();
        int groups = EdgeCounter.count(cliques, group, false, 2, 4, null);
        System.out.println("edge-betweenness clustering (" + groups + " groups): " + values(cliques, group));
        int labels = EdgeCounter.count(cliques, group, null, null, null, null);
        System.out.println("label propagation (" + labels + " labels): " + values(cliques, group));

        IntMap coefficient = cliques.newIntMap();
        double average = ClusteringCoefficients.averageClustering(cliques, coefficient, false);
        System.out.println("clustering coefficients: " + doubles(cliques, coefficient) + ", average " + round(average));

        IntMap closeness = cliques.newIntMap();
        WeightCalculator.computeTotals(cliques, closeness, false);
        System.out.println("closeness (1 / sum of hop distances): " + doubles(cliques, closeness));

        IntMap fiedler = cliques.newIntMap();
        FiedlerVector.fillFiedler(cliques, fiedler);
        System.out.println("power-iteration eigenvector: " + doubles(cliques, fiedler));

        Graph points = graph(6, new int[0][]);
        IntMap position = points.newIntMap();
        double[][] xy = {{0, 0}, {1, 0}, {0, 1}, {10, 10}, {11, 10}, {10, 12}};
        Node[] p = points.getNodeArray();
        for (int i = 0; i < p.length; i++)
            position.set(p[i], new Distance(xy[i][0], xy[i][1]));
        IntMap cluster = points.newIntMap();
        int kept = new KMeansClusterer(points, cluster, position, (byte) 0, 2, 20, new Distance[2]).runClustering();
        System.out.println("k-means (" + kept + " clusters) of (0,0) (1,0) (0,1) (10,10) (11,10) (10,12): "
            + values(points, cluster));

        GraphNodeMap sets = new GraphNodeMap(triangles);
        Node[] t = triangles.getNodeArray();
        sets.unite(t[0], t[1]);
        sets.unite(t[4], t[5]);
        sets.unite(t[1], t[2]);
        System.out.println("union-find after uniting 0-1, 4-5, 1-2: 0~2 " + sets.sameSet(t[0], t[2]) + ", 2~4 "
            + sets.sameSet(t[2], t[4]) + ", 4~5 " + sets.sameSet(t[4], t[5]));

        // a cluster hierarchy: A holds the clusters B (nodes 0 and 1) and C (node 2)
        Graph members = graph(3, new int[0][]);
        Node[] m = members.getNodeArray();
        NodeLabel a = new NodeLabel(), b = new NodeLabel(a), c = new NodeLabel(a);
        IntMap labelOf = members.newIntMap();
        labelOf.set(m[0], new NodeLabel(b, true));
        labelOf.set(m[1], new NodeLabel(b, true));
        labelOf.set(m[2], new NodeLabel(c, true));
        System.out.println("lowest common cluster (LcaFinder) of nodes 0 and 1: "
            + (lowestCommonCluster(members, labelOf, m[0], m[1]) == b ? "B" : "?") + ", of nodes 0 and 2: "
            + (lowestCommonCluster(members, labelOf, m[0], m[2]) == a ? "A" : "?"));

        Graph mixed = graph(14, MIXED);
        Node[] places = mixed.getNodeArray();
        StringBuilder found = new StringBuilder("substructures (clique, directed chain and cycle, star, trees):");
        found.append(substructures(places, SubstructureFinder.findSubstructures(mixed, 4)));
        found.append(substructures(places, SubstructureFinder.findDirectedSubstructures(mixed, 3)));
        found.append(substructures(places, SubstructureFinder.findWeightedSubstructures(mixed, 3)));
        found.append(substructures(places, SubstructureFinder.findUndirectedSubstructures(mixed, 3)));
        System.out.println(found);

        Graph ways = graph(5, WAYS);
        System.out.println("the 6 shortest paths from 0 to 4 (arcs by number):" + paths(ways, 0, 4, 6));

        Graph clustered = graph(8, TWO_CLIQUES);
        IntMap clusters = clustered.newIntMap();
        NodeLookup lookup = new NodeLookup(false);
        lookup.run(clustered, clusters, new Candidate(clustered));
        System.out.println("best clustering of the registry (" + lookup.getChosen() + "): " + topLabels(clustered, clusters));
    }

    /** A 4-clique 0-3, the directed chain 3-4-5-6-7, the star 7 with 8 9 10, the directed cycle 11-12-13. */
    static final int[][] MIXED = {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3}, {3, 4}, {4, 5}, {5, 6}, {6, 7},
        {7, 8}, {7, 9}, {7, 10}, {11, 12}, {12, 13}, {13, 11}};

    /** Three ways of two arcs from 0 to 4 (through 1, 2, 3) and the shortcuts 1-2, 2-3. */
    static final int[][] WAYS = {{0, 1}, {1, 4}, {0, 2}, {2, 4}, {0, 3}, {3, 4}, {1, 2}, {2, 3}};

    /** The k shortest paths from node s to node t, each as the numbers of its arcs (places in WAYS order). */
    static String paths(Graph g, int s, int t, int k) {
        java.util.List arcs = java.util.Arrays.asList(g.getArcArray());
        Node[] n = g.getNodeArray();
        app.config.Options options = new app.config.Options();
        options.setMaxPaths(k);
        StringBuilder out = new StringBuilder();
        for (app.graph.NodeList path : ClusterUtils.collectResults(g, n[s], n[t], true, options)) {
            out.append(" [");
            for (Object a : path)
                out.append(out.charAt(out.length() - 1) == '[' ? "" : " ").append(arcs.indexOf(a));
            out.append(']');
        }
        return out.toString();
    }

    /** The kind and the node numbers (places in order) of each substructure. */
    static String substructures(Node[] order, java.util.List found) {
        java.util.List nodes = java.util.Arrays.asList(order);
        StringBuilder s = new StringBuilder();
        for (Object o : found) {
            Result r = (Result) o;
            java.util.TreeSet members = new java.util.TreeSet();
            for (NodeIterator c = r.getBundle().newCursor(); c.hasCurrent(); c.next())
                members.add(nodes.indexOf(c.node()));
            s.append(' ').append(new String[] {"chain", "cycle", "star", "tree", "clique"}[r.getType()]).append(members);
        }
        return s.toString();
    }

    /** The top cluster of each node, numbered in node order. */
    static String topLabels(Graph g, IntMap labels) {
        java.util.Map ids = new java.util.HashMap();
        StringBuilder s = new StringBuilder();
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next()) {
            NodeLabel l = (NodeLabel) labels.get(c.node());
            while (l != null && l.getParent() != null && l.getParent().getParent() != null)
                l = l.getParent();
            if (!ids.containsKey(l))
                ids.put(l, ids.size());
            s.append(s.length() == 0 ? "" : " ").append(ids.get(l));
        }
        return s.toString();
    }

    static String doubles(Graph g, IntMap map) {
        StringBuilder s = new StringBuilder();
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            s.append(s.length() == 0 ? "" : " ").append(round(map.getDouble(c.node())));
        return s.toString();
    }

    static double round(double d) {
        return Math.round(d * 1000) / 1000.0;
    }

    static String values(Graph g, IntMap map) {
        StringBuilder s = new StringBuilder();
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            s.append(s.length() == 0 ? "" : " ").append(map.get(c.node()));
        return s.toString();
    }
}
