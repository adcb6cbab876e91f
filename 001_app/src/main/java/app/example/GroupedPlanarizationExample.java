package app.example;

import alias.unify.ChainMerger;
import alias.unify.Compactor;
import alias.unify.FlowCollector;
import alias.unify.FlowFinder;
import alias.unify.LayoutRunner;
import alias.unify.LayoutStrategy;
import alias.unify.PathSearch;
import alias.unify.PointsToState;
import alias.unify.SwapOptimizer;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.model.KeyedNode;
import app.graph.model.TreeBuilder;
import app.layout2.DefaultGraph;
import app.layout.orthogonal.SegmentKeys;
import app.layout.segment.NodeBounds;
import app.layout3.OrthogonalEmbedding;

/**
 * The grouped planarization of alias.unify, the first half of the grouped orthogonal layout: each
 * group's own graph keeps a spanning forest (FlowCollector), an arc between groups runs as a
 * chain through the group nodes (PathSearch), the rings of the group nodes are merged
 * (ChainMerger) and the arcs left out are put back along cheapest paths through the faces
 * (Compactor), crossing other arcs at new crossing nodes; the swap optimizer then puts the most
 * crossed edges back along new paths. Prints the crossings, each arc's figure, and the crossings
 * and faces after the swap optimizer; then the crossings of complete graphs without groups, from
 * the spanning forest and from the planar-subgraph strategy FlowFinder.
 */
public class GroupedPlanarizationExample {
    static final String NAMES = "abcdefxGH";

    public static void run() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[NAMES.length()];
        Arc[] arcs = build(g, n);
        PointsToState state = planarize(g, n);
        System.out.println("crossings " + crossings(g, state));
        // the swap optimizer takes each edge with crossings out and puts it back along a new
        // cheapest path, most crossed first
        new SwapOptimizer(state).processEdges(new NodeList(arcs));
        for (int i = 0; i < arcs.length; i++) {
            NodeList figure = state.getFigure(arcs[i]);
            StringBuilder s = new StringBuilder(name(n, arcs[i].getSource()) + "-" + name(n, arcs[i].getTarget()) + ":");
            if (figure == null) {
                s.append(" kept");
            } else {
                s.append(' ').append(name(n, figure.firstElement().getSource()));
                for (ArcIterator c = figure.listCursor(); c.hasCurrent(); c.next())
                    s.append(' ').append(name(n, c.getNode().getTarget()));
            }
            System.out.println(s);
        }
        state.registerListener();
        System.out.println("after the swap optimizer: crossings " + crossings(g, state) + ", faces " + state.getSolver().getFaceCount());
        System.out.println(runner(false, LayoutRunner.ALGO_BASIC));
        System.out.println(runner(true, LayoutRunner.ALGO_BASIC));
        System.out.println(runner(true, LayoutRunner.ALGO_ADVANCED));
        // without groups, the planar-subgraph strategy keeps a maximal planar subgraph, the
        // spanning forest only a tree
        for (int k = 5; k <= 7; k++) {
            DefaultGraph forest = complete(k), planar = complete(k);
            System.out.println("K" + k + ": crossings " + crossings(forest, planarizeFlat(forest, new FlowCollector()))
                + " from a spanning tree, " + crossings(planar, planarizeFlat(planar, new FlowFinder()))
                + " from a maximal planar subgraph");
        }
    }

    /**
     * The same planarization through its driver LayoutRunner (with the swap optimizer when
     * constrained; the advanced algorithm starts from a maximal planar subgraph and, the graph
     * having cycles, redoes it from the spanning forest): the crossings and faces, then the ends of f-d's segments, each given the arc's end
     * values (5 at the source, 7 at the target) only where it meets the arc's own end; after
     * finish, the faces and the dummy twins are gone.
     */
    public static String runner(boolean constrained, int algorithm) {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[NAMES.length()];
        Arc[] arcs = build(g, n);
        CapacityMap bounds = g.newCapacityMap();
        g.setAttribute(SegmentKeys.NODE_BOUNDS, bounds);
        for (int i = 0; i < arcs.length; i++) {
            NodeBounds b = new NodeBounds();
            b.setFirstSegment(5);
            b.setLastSegment(7);
            bounds.set(arcs[i], b);
        }
        PointsToState state = new PointsToState(g, tree(g, n));
        LayoutRunner runner = new LayoutRunner(state, new NodeList(arcs));
        runner.setContext(new OrthogonalEmbedding(g));
        runner.setConstrained(constrained);
        runner.setAlgorithm(algorithm);
        runner.layout();
        StringBuilder s = new StringBuilder("runner" + (algorithm == LayoutRunner.ALGO_ADVANCED ? " advanced" : "")
            + (constrained ? " with the swap optimizer" : "") + ": crossings " + crossings(g, state)
            + ", faces " + state.getSolver().getFaceCount() + ", f-d ends");
        for (Object segment : state.getFigure(arcs[8])) {
            NodeBounds b = (NodeBounds) bounds.get(segment);
            s.append(' ').append((int) b.getFirstSegment()).append('/').append((int) b.getLastSegment());
        }
        int edges = g.getEdgeCount();
        runner.finish();
        return s.append(", after finish faces ").append(state.getSolver().getFaceCount())
            .append(", arcs ").append(edges).append(" -> ").append(g.getEdgeCount()).toString();
    }

    public static int crossings(DefaultGraph g, PointsToState state) {
        int crossings = 0;
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            if (state.isActive(c.node()))
                crossings++;
        return crossings;
    }

    /**
     * Group G holding a, b, c and group H, which holds d and e; loose nodes f and x; arcs that do
     * not all fit in the plane.
     */
    public static Arc[] build(DefaultGraph g, Node[] n) {
        for (int i = 0; i < n.length; i++)
            n[i] = g.createNode();
        String[] pairs = {"ab", "bc", "ca", "de", "ad", "ce", "be", "fa", "fd", "xb", "xe", "fx", "cf", "ax", "bd"};
        Arc[] arcs = new Arc[pairs.length];
        for (int i = 0; i < pairs.length; i++)
            arcs[i] = g.createEdge(n[NAMES.indexOf(pairs[i].charAt(0))], n[NAMES.indexOf(pairs[i].charAt(1))]);
        return arcs;
    }

    /**
     * Runs the planarization on the graph of {@link #build} and gives its state.
     */
    public static PointsToState planarize(DefaultGraph g, Node[] n) {
        return planarize(g, tree(g, n), new FlowCollector());
    }

    /**
     * The groups of {@link #build}: G holds a, b, c and H, which holds d and e.
     */
    static TreeBuilder tree(DefaultGraph g, Node[] n) {
        TreeBuilder tree = new TreeBuilder(g);
        KeyedNode root = tree.addNode(null, null);
        tree.setRoot(root);
        KeyedNode outer = child(tree, root, n[7]);
        KeyedNode inner = child(tree, outer, n[8]);
        for (int i = 0; i < 7; i++)
            child(tree, i < 3 ? outer : i < 5 ? inner : root, n[i]);
        return tree;
    }

    /**
     * Runs the planarization on a graph without groups (every node a child of the tree's root)
     * with the given strategy for the arcs kept at first.
     */
    public static PointsToState planarizeFlat(DefaultGraph g, LayoutStrategy strategy) {
        TreeBuilder tree = new TreeBuilder(g);
        KeyedNode root = tree.addNode(null, null);
        tree.setRoot(root);
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            child(tree, root, c.node());
        return planarize(g, tree, strategy);
    }

    private static PointsToState planarize(DefaultGraph g, TreeBuilder tree, LayoutStrategy strategy) {
        PointsToState state = new PointsToState(g, tree);
        state.setSolver(new OrthogonalEmbedding(g));
        strategy.initialize(state);
        NodeList removed = new NodeList(strategy.getResult());
        PathSearch.collectEdgesOf(state);
        ChainMerger.apply(state);
        new Compactor(state).compactAll(removed);
        return state;
    }

    /**
     * The complete graph on k nodes.
     */
    public static DefaultGraph complete(int k) {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[k];
        for (int i = 0; i < k; i++)
            n[i] = g.createNode();
        for (int i = 0; i < k; i++)
            for (int j = i + 1; j < k; j++)
                g.createEdge(n[i], n[j]);
        return g;
    }

    private static KeyedNode child(TreeBuilder tree, KeyedNode parent, Node node) {
        KeyedNode child = tree.addNode(parent, node);
        parent.addChild(child);
        return child;
    }

    static String name(Node[] n, Node node) {
        for (int i = 0; i < n.length; i++)
            if (n[i] == node)
                return String.valueOf(NAMES.charAt(i));
        return "+";
    }
}
