package app.layout.tree;

import app.config.IntMaps;
import app.geom.DoubleRect;
import app.graph.ArcIterator;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.GraphSource;
import app.layout2.LayoutKeys;
import app.layout2.NodeLabel;

/**
 * The contour tree layout and the generic tree layout of the library's example, on trees made
 * here: the contour layouter is package-private, so the example reaches it from inside its
 * package.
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
        new LevelBandTreeLayout().doLayout(g);
        StringBuilder s = new StringBuilder("contour tree layout (corners):");
        for (int i = 0; i < n.length; i++)
            s.append(' ').append(i).append('(').append(g.getNodeX(n[i])).append(", ").append(g.getNodeY(n[i])).append(')');
        System.out.println(s);
        for (ArcIterator e = g.edges(); e.hasCurrent(); e.next())
            System.out.println("  arc " + e.edge().getSource().getIndex() + "->" + e.edge().getTarget().getIndex()
                + ": " + g.getEdgeRoute(e.edge()));

        // the generic tree layouter: the root bundles its arcs by source group, node 1 packs its
        // children in rows, the others take the default strategy
        DefaultGraph h = new DefaultGraph();
        Node[] m = new Node[9];
        for (int i = 0; i < m.length; i++) {
            m[i] = h.createNode();
            h.getNodeBox(m[i]).setSize(30, 20);
        }
        int[][] tree = {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {1, 5}, {1, 6}, {1, 7}, {3, 8}};
        IntMap groups = IntMaps.newMap();
        for (int i = 0; i < tree.length; i++)
            groups.set(h.createEdge(m[tree[i][0]], m[tree[i][1]]), tree[i][1] == 3 ? "right" : "left");
        IntMap strategies = IntMaps.newMap();
        strategies.set(m[0], new DelegatingPlacer(new SubtreeNodePlacer(), new SubtreeNodePlacer()));
        strategies.set(m[1], new SimpleTreeNodePlacer(true, 2.0, SimpleTreeNodePlacer.ALIGN_LEFT, 20, 20));
        h.setAttribute(BaseTreeLayouter.DATA_MAP_KEY, strategies);
        h.setAttribute(LayoutKeys.SOURCE_GROUP_KEY, groups);
        new BaseTreeLayouter().doLayout(h);
        s = new StringBuilder("generic tree layout (corners):");
        for (int i = 0; i < m.length; i++)
            s.append(' ').append(i).append('(').append(h.getNodeX(m[i])).append(", ").append(h.getNodeY(m[i])).append(')');
        System.out.println(s);
        for (ArcIterator e = h.edges(); e.hasCurrent(); e.next())
            System.out.println("  arc " + e.edge().getSource().getIndex() + "->" + e.edge().getTarget().getIndex()
                + ": " + h.getEdgeRoute(e.edge()));

        // a graph with a cycle and a second way in, reduced to a spanning tree for the layout
        DefaultGraph c = new DefaultGraph();
        Node[] k = new Node[5];
        for (int i = 0; i < k.length; i++) {
            k[i] = c.createNode();
            c.getNodeBox(k[i]).setSize(30, 20);
        }
        int[][] cyclic = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, 0}, {2, 4}};
        for (int i = 0; i < cyclic.length; i++)
            c.createEdge(k[cyclic[i][0]], k[cyclic[i][1]]);
        new TreeReductionStage(new BaseTreeLayouter()).doLayout(c);
        s = new StringBuilder("tree reduction of a graph with a cycle (corners):");
        for (int i = 0; i < k.length; i++)
            s.append(' ').append(i).append('(').append(c.getNodeX(k[i])).append(", ").append(c.getNodeY(k[i])).append(')');
        System.out.println(s);
        for (ArcIterator e = c.edges(); e.hasCurrent(); e.next())
            System.out.println("  arc " + e.edge().getSource().getIndex() + "->" + e.edge().getTarget().getIndex()
                + ": " + c.getEdgeRoute(e.edge()));

        // a tree whose nodes carry labels: the labeling tree layout puts them beside their nodes
        // and keeps the other subtrees clear of them
        DefaultGraph t = new DefaultGraph();
        Node[] l = new Node[5];
        for (int i = 0; i < l.length; i++) {
            l[i] = t.createNode();
            t.getNodeBox(l[i]).setSize(30, 20);
            NodeLabel label = new NodeLabel();
            label.setText("node " + i);
            label.setLabelModel(new DoubleRect(0, 12, 10 + 10 * i, 12));
            t.setElements(l[i], new GraphSource[] {label});
        }
        int[][] labeled = {{0, 1}, {0, 2}, {1, 3}, {1, 4}};
        for (int i = 0; i < labeled.length; i++)
            t.createEdge(l[labeled[i][0]], l[labeled[i][1]]);
        new LayoutPlan(true).doLayout(t);
        System.out.println("labeled tree layout (node corner, label box):");
        for (int i = 0; i < l.length; i++)
            System.out.println("  " + i + " (" + t.getNodeX(l[i]) + ", " + t.getNodeY(l[i]) + ") "
                + t.getChildNodes(l[i])[0].getLabelBounds());
    }
}
