package app.layout.tree;

import app.graph.ArcIterator;
import app.graph.Node;
import app.layout2.DefaultGraph;

/**
 * The contour tree layout of the library's example, on a tree made here: the layouter is
 * package-private, so the example reaches it from inside its package.
 */
public final class TreeExample {
    private TreeExample() {
    }

    public static void run() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[8];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
            g.getNodeBox(n[i]).setLocation(10 * i, 0);
        }
        int[][] arcs = {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {1, 5}, {3, 6}, {7, 3}};
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        new TreeLayout2().doLayout(g);
        StringBuilder s = new StringBuilder("contour tree layout (corners):");
        for (int i = 0; i < n.length; i++)
            s.append(' ').append(i).append('(').append(g.getNodeX(n[i])).append(", ").append(g.getNodeY(n[i])).append(')');
        System.out.println(s);
        for (ArcIterator e = g.edges(); e.hasCurrent(); e.next())
            System.out.println("  arc " + e.edge().getSource().getIndex() + "->" + e.edge().getTarget().getIndex()
                + ": " + g.getEdgeRoute(e.edge()));
    }
}
