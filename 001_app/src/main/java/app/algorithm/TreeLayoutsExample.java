package app.algorithm;

import app.graph.Node;
import app.layout.tree.BaseTreeLayouter;
import app.layout2.DefaultGraph;

/**
 * The predefined tree layout configurations of the library's example, on a tree made here: the
 * configurations are package-private, so the example reaches them from inside their package.
 */
public final class TreeLayoutsExample {
    private TreeLayoutsExample() {
    }

    /**
     * A binary tree of seven nodes hanging from node 0.
     */
    static DefaultGraph tree(Node[] n) {
        DefaultGraph g = new DefaultGraph();
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        int[][] arcs = {{0, 1}, {0, 2}, {1, 3}, {1, 4}, {2, 5}, {2, 6}};
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        return g;
    }

    public static void run() {
        String[] names = {"root layer", "leaves rotated", "fixed spacing", "root shift", "binary flip", "binary", "even split"};
        AbstractTreeLayout[] layouts = {AbstractTreeLayout.ROOT_LAYOUT, AbstractTreeLayout.LEAF_LAYOUT,
            AbstractTreeLayout.FIXED_SPACING, AbstractTreeLayout.ROOT_SHIFT, AbstractTreeLayout.BINARY_FLIP,
            AbstractTreeLayout.BINARY_LAYOUT, AbstractTreeLayout.EVEN_SPLIT};
        for (int k = 0; k < layouts.length; k++) {
            Node[] n = new Node[7];
            DefaultGraph g = tree(n);
            layouts[k].doLayoutOn(new BaseTreeLayouter(), g);
            StringBuilder s = new StringBuilder("tree configuration " + names[k] + " (corners):");
            for (int i = 0; i < n.length; i++)
                s.append(' ').append(i).append('(').append(g.getNodeX(n[i])).append(", ").append(g.getNodeY(n[i])).append(')');
            System.out.println(s);
        }
    }
}
