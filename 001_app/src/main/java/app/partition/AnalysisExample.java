package app.partition;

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
    }

    static String values(Graph g, IntMap map) {
        StringBuilder s = new StringBuilder();
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            s.append(s.length() == 0 ? "" : " ").append(map.get(c.node()));
        return s.toString();
    }
}
