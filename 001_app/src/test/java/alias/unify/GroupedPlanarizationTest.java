package alias.unify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.model.KeyedNode;
import app.graph.model.TreeBuilder;
import app.layout2.DefaultGraph;
import app.example.GroupedPlanarizationExample;
import app.layout3.OrthogonalEmbedding;

class GroupedPlanarizationTest {

    /**
     * Groups G {a, b, c} and H {d, e}, arcs a-b, b-c, c-a, d-e and, between the groups, a-d and
     * c-e: the spanning forest of each group's graph is kept, the arc between groups that is kept
     * runs through the two group nodes, and the faces are the outer one and one inside each group.
     */
    @Test
    void planarSubgraphKeepsASpanningForestPerGroupAndRoutesArcsBetweenGroupsThroughTheirNodes() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[7];
        Arc[] arc = build(g, n, new int[][] {{0, 1}, {1, 2}, {2, 0}, {3, 4}, {0, 3}, {2, 4}});
        TreeBuilder tree = groups(g, n);
        PointsToState state = new PointsToState(g, tree);
        state.setSolver(new OrthogonalEmbedding(g));
        FlowCollector strategy = new FlowCollector();
        strategy.initialize(state);
        assertEquals(arc[1] + " " + arc[5], names(strategy.getResult()));
        PathSearch.collectEdgesOf(state);
        NodeList chain = state.getPointsTo(arc[4]);
        assertEquals(3, chain.size());
        assertEquals(n[5], chain.firstElement().getTarget());
        assertEquals(n[6], chain.lastElement().getSource());
        ChainMerger.apply(state);
        state.registerListener();
        assertEquals(3, state.getSolver().getFaceCount());
    }

    /**
     * With c alone in its group's own graph (only a-b there) and no arc between d and e, the sweep
     * adds two arcs, a to c and d to e, and keeps the rest.
     */
    @Test
    void sweepConnectsTheGraphOfEachGroup() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[7];
        build(g, n, new int[][] {{0, 1}, {0, 3}, {2, 4}});
        NodeList added = Sweeper.forwardSweep(g, groups(g, n));
        assertEquals(2, added.size());
        assertEquals(n[0], added.firstElement().getSource());
        assertEquals(n[2], added.firstElement().getTarget());
        assertEquals(n[3], added.lastElement().getSource());
        assertEquals(n[4], added.lastElement().getTarget());
        assertEquals(5, g.edgeCount());
    }

    /**
     * The example's graph (group H inside group G): the arcs the spanning forests leave out go
     * back through the faces, and the swap optimizer puts the crossed edges back with fewer
     * crossings; each arc's figure runs from its source to its target, each crossing joins two
     * edges, and the three levels (root, G's content, H's content, each with its group node) stay
     * planar: faces = edges - nodes - 2 group nodes + 2 per level.
     */
    @Test
    void leftOutArcsGoBackThroughTheFacesTheSwapCutsCrossingsAndEveryLevelStaysPlanar() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[9];
        Arc[] arcs = GroupedPlanarizationExample.build(g, n);
        PointsToState state = GroupedPlanarizationExample.planarize(g, n);
        int before = GroupedPlanarizationExample.crossings(g, state);
        new SwapOptimizer(state).processEdges(new NodeList(arcs));
        assertTrue(GroupedPlanarizationExample.crossings(g, state) < before);
        for (int i = 0; i < arcs.length; i++) {
            NodeList figure = state.getFigure(arcs[i]);
            if (figure == null) {
                assertTrue(g.containsArc(arcs[i]));
                continue;
            }
            Node at = arcs[i].getSource();
            for (ArcIterator c = figure.listCursor(); c.hasCurrent(); c.next()) {
                assertTrue(g.containsArc(c.getNode()));
                assertEquals(at, c.getNode().getSource());
                at = c.getNode().getTarget();
            }
            assertEquals(arcs[i].getTarget(), at);
        }
        int edges = 0;
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            if (state.isActive(c.node()))
                assertEquals(4, c.node().getOutDegree());
        for (ArcIterator c = g.arcs(); c.hasCurrent(); c.next())
            if (!state.isCollapsed(c.getNode()))
                edges++;
        assertTrue(GroupedPlanarizationExample.crossings(g, state) > 0);
        state.registerListener();
        assertEquals(edges - g.nodeCount() - 2 + 2 * 3, state.getSolver().getFaceCount());
    }

    /**
     * The planarization through its driver LayoutRunner: with the swap optimizer it has fewer
     * crossings (its components were handed on as lists, not arcs, before), the advanced
     * algorithm redoes the planar subgraph and stays planar (a face more per crossing), the
     * segments of f-d keep the arc's end values only at its ends, and finish takes the faces and
     * dummy twins away.
     */
    @Test
    void layoutRunnerPlanarizesSwapsAndCleansUp() {
        assertEquals("runner: crossings 3, faces 25, f-d ends 5/0 0/0 0/7, after finish faces 0, arcs 66 -> 33",
            GroupedPlanarizationExample.runner(false, LayoutRunner.ALGO_BASIC));
        assertEquals("runner with the swap optimizer: crossings 2, faces 24, f-d ends 5/0 0/0 0/7, after finish faces 0, arcs 62 -> 31",
            GroupedPlanarizationExample.runner(true, LayoutRunner.ALGO_BASIC));
        assertEquals("runner advanced with the swap optimizer: crossings 3, faces 25, f-d ends 5/0 0/0 0/0 0/7, after finish faces 0, arcs 66 -> 33",
            GroupedPlanarizationExample.runner(true, LayoutRunner.ALGO_ADVANCED));
    }

    /**
     * K6 without groups through the planar-subgraph strategy: its maximal planar subgraph's twins
     * are linked in the state, and the arcs left out go back with the 3 crossings K6 needs at the
     * least, the drawing planar (faces = edges - nodes + 2).
     */
    @Test
    void planarSubgraphStrategyGivesK6WithThreeCrossings() {
        DefaultGraph g = GroupedPlanarizationExample.complete(6);
        PointsToState state = GroupedPlanarizationExample.planarizeFlat(g, new FlowFinder());
        assertEquals(3, GroupedPlanarizationExample.crossings(g, state));
        int edges = 0;
        for (ArcIterator c = g.arcs(); c.hasCurrent(); c.next())
            if (!state.isCollapsed(c.getNode()))
                edges++;
        state.registerListener();
        assertEquals(edges - g.nodeCount() + 2, state.getSolver().getFaceCount());
    }

    private static Arc[] build(DefaultGraph g, Node[] n, int[][] arcs) {
        for (int i = 0; i < n.length; i++)
            n[i] = g.createNode();
        Arc[] arc = new Arc[arcs.length];
        for (int i = 0; i < arcs.length; i++)
            arc[i] = g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        return arc;
    }

    /**
     * Groups G (node 5) holding a, b, c (nodes 0 to 2) and H (node 6) holding d, e (nodes 3, 4).
     */
    private static TreeBuilder groups(DefaultGraph g, Node[] n) {
        TreeBuilder tree = new TreeBuilder(g);
        KeyedNode root = tree.addNode(null, null);
        tree.setRoot(root);
        KeyedNode[] group = {child(tree, root, n[5]), child(tree, root, n[6])};
        for (int i = 0; i < 5; i++)
            child(tree, group[i / 3], n[i]);
        return tree;
    }

    private static KeyedNode child(TreeBuilder tree, KeyedNode parent, Node key) {
        KeyedNode k = tree.addNode(parent, key);
        parent.addChild(k);
        return k;
    }

    private static String names(NodeList arcs) {
        StringBuilder s = new StringBuilder();
        for (ArcIterator c = arcs.listCursor(); c.hasCurrent(); c.next())
            s.append(s.length() > 0 ? " " : "").append(c.getNode());
        return s.toString();
    }
}
