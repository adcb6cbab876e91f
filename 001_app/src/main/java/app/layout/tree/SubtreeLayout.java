package app.layout.tree;

import java.util.ArrayList;
import java.util.List;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeMap;
import app.config.IntMaps;
import app.layout2.LayoutGraph;

/**
 * Delegates a node's children to two strategies: the first half of the children (rounded down) to
 * the upper-left one, the others to the lower-right one; each places its half around the root as
 * if the root had no other children, and the two placements are joined at the root, the second
 * moved so that its root stands where the first put it.
 */
public class SubtreeLayout extends LayoutFlags {
    private final LayoutStrategy upperLeft;
    private final LayoutStrategy lowerRight;

    public SubtreeLayout(Matrix2D transform, LayoutStrategy upperLeft, LayoutStrategy lowerRight) {
        super(transform);
        if (upperLeft == null || lowerRight == null)
            throw new IllegalArgumentException("Both strategies are needed");
        this.upperLeft = upperLeft;
        this.lowerRight = lowerRight;
    }

    /**
     * The arcs to the children the upper-left strategy places.
     */
    private static List firstHalf(Node n) {
        List half = new ArrayList();
        int count = n.getOutDegree() / 2;
        for (Arc a = n.getFirstOut(); a != null && half.size() < count; a = a.nextOut())
            half.add(a);
        return half;
    }

    public void prepareNode(Node n, NodeMap map) {
        List first = firstHalf(n);
        withOnly(n, first, true, null);
        upperLeft.prepareNode(n, map);
        restore(n);
        withOnly(n, first, false, null);
        lowerRight.prepareNode(n, map);
        restore(n);
    }

    protected byte sideOf(Node n) {
        throw new UnsupportedOperationException("The delegates decide the sides.");
    }

    protected SubtreeResult placeNode(Node u, byte parentSide) {
        throw new UnsupportedOperationException("The delegates place the subtree.");
    }

    private List hidden;
    private List order;

    /**
     * Takes the other children's arcs out of the graph for a while: keeps the listed arcs (keep) or
     * all but them.
     */
    private void withOnly(Node n, List listed, boolean keep, LayoutGraph graph) {
        LayoutGraph g = graph != null ? graph : (LayoutGraph) n.getGraph();
        hidden = new ArrayList();
        order = new ArrayList();
        for (Arc a = n.getFirstOut(); a != null; a = a.nextOut())
            order.add(a);
        for (Arc a = n.getFirstOut(); a != null; a = a.nextOut())
            if (listed.contains(a) != keep)
                hidden.add(a);
        for (int i = 0; i < hidden.size(); i++)
            g.hideEdge((Arc) hidden.get(i));
    }

    private void restore(Node n) {
        for (int i = 0; i < hidden.size(); i++)
            ((LayoutGraph) n.getGraph()).restoreEdge((Arc) hidden.get(i));
        // the restored arcs come back at the end: the children get their order back
        final List before = order;
        n.sortOut(new java.util.Comparator() {
            public int compare(Object o1, Object o2) {
                return before.indexOf(o1) - before.indexOf(o2);
            }
        });
        hidden = null;
        order = null;
    }

    public NodePlacement computePlacement(Attributes nodeShapes, Attributes subtreeShapes, LayoutGraph graph, Node root, byte side) {
        List first = firstHalf(root);
        // each delegate gets a placement of the root alone of its own
        IntMap own = IntMaps.newMap();
        own.set(root, new NodePlacement(graph, root));
        Attributes shapes = new Overlay(own, nodeShapes);
        withOnly(root, first, true, graph);
        NodePlacement a;
        try {
            a = upperLeft.computePlacement(shapes, subtreeShapes, graph, root, side);
        } finally {
            restore(root);
        }
        double x = graph.getNodeX(root), y = graph.getNodeY(root);
        own.set(root, new NodePlacement(graph, root));
        withOnly(root, first, false, graph);
        NodePlacement b;
        try {
            b = lowerRight.computePlacement(shapes, subtreeShapes, graph, root, side);
        } finally {
            restore(root);
        }
        // the second half moves so that the root stands where the first half put it
        b.move(x - graph.getNodeX(root), y - graph.getNodeY(root));
        a.mergeWith(b);
        return a;
    }

    public LayoutStage createChildPlacer(BaseTreeLayouter layouter, LayoutGraph graph, Node root) {
        return null;
    }

    /**
     * The first map's value where it has one, else the second's.
     */
    private static final class Overlay extends app.config.AbstractFilter {
        private final Attributes first;
        private final Attributes second;

        Overlay(Attributes first, Attributes second) {
            this.first = first;
            this.second = second;
        }

        public Object get(Object key) {
            Object v = first.get(key);
            return v != null ? v : second.get(key);
        }
    }
}
