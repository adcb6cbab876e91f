package app.partition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

class AnalysisTest {

    @Test
    void bipartiteTestColoursEvenCyclesAndRejectsOddOnes() {
        Graph square = AnalysisExample.graph(4, new int[][] {{0, 1}, {1, 2}, {2, 3}, {3, 0}});
        IntMap colours = square.newIntMap();
        assertTrue(Bipartite.isBipartite(square, colours));
        for (ArcIterator c = square.edges(); c.hasCurrent(); c.next())
            assertNotEquals(colours.get(c.edge().getSource()), colours.get(c.edge().getTarget()));
        assertFalse(Bipartite.isBipartite(AnalysisExample.graph(6, AnalysisExample.TRIANGLES)));
    }

    @Test
    void biconnectedComponentsSplitAtTheBridge() {
        Graph g = AnalysisExample.graph(6, AnalysisExample.TRIANGLES);
        CapacityMap component = g.newCapacityMap();
        IntMap articulation = g.newIntMap();
        ComponentFinder finder = new ComponentFinder(component, articulation);
        finder.begin(g);
        assertEquals(3, finder.componentCount);
        int[] arcs = new int[7];
        int i = 0;
        for (ArcIterator c = g.edges(); c.hasCurrent(); c.next())
            arcs[i++] = component.getInt(c.edge());
        assertTrue(arcs[0] == arcs[1] && arcs[1] == arcs[2]);
        assertTrue(arcs[4] == arcs[5] && arcs[5] == arcs[6]);
        assertTrue(arcs[3] != arcs[0] && arcs[3] != arcs[4] && arcs[0] != arcs[4]);
        StringBuilder cut = new StringBuilder();
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            if (articulation.getBool(c.node()))
                cut.append(c.node().getIndex());
        assertEquals("23", cut.toString());
    }

    @Test
    void lowestCommonClusterIsTheInnermostClusterHoldingBothNodes() {
        Graph g = AnalysisExample.graph(4, new int[0][]);
        Node[] n = g.getNodeArray();
        NodeLabel top = new NodeLabel(), left = new NodeLabel(top), deep = new NodeLabel(left), right = new NodeLabel(top);
        IntMap labelOf = g.newIntMap();
        labelOf.set(n[0], new NodeLabel(deep, true));
        labelOf.set(n[1], new NodeLabel(left, true));
        labelOf.set(n[2], new NodeLabel(deep, true));
        labelOf.set(n[3], new NodeLabel(right, true));
        assertSame(deep, AnalysisExample.lowestCommonCluster(g, labelOf, n[0], n[2]));
        assertSame(left, AnalysisExample.lowestCommonCluster(g, labelOf, n[0], n[1]));
        assertSame(top, AnalysisExample.lowestCommonCluster(g, labelOf, n[2], n[3]));
    }

    @Test
    void louvainAndEdgeBetweennessFindTheTwoCliques() {
        Graph g = AnalysisExample.graph(8, AnalysisExample.TWO_CLIQUES);
        IntMap community = g.newIntMap();
        new LouvainDriver().run(g, community, null, g.newIntMap());
        assertEquals("0 0 0 0 1 1 1 1", AnalysisExample.values(g, community));
        assertEquals(2, EdgeCounter.count(g, community, false, 2, 4, null));
        assertEquals("0 0 0 0 1 1 1 1", AnalysisExample.values(g, community));
    }

    @Test
    void substructuresAreFoundByKind() {
        Graph g = AnalysisExample.graph(14, AnalysisExample.MIXED);
        app.graph.Node[] n = g.getNodeArray();
        assertEquals(" clique[0, 1, 2, 3]", AnalysisExample.substructures(n, SubstructureFinder.findSubstructures(g, 4)));
        assertEquals(" cycle[11, 12, 13] chain[3, 4, 5, 6, 7]", AnalysisExample.substructures(n, SubstructureFinder.findDirectedSubstructures(g, 3)));
        assertEquals(" star[7, 8, 9, 10]", AnalysisExample.substructures(n, SubstructureFinder.findWeightedSubstructures(g, 3)));
        assertEquals(" tree[3, 4, 5, 6, 7, 8, 9, 10]", AnalysisExample.substructures(n, SubstructureFinder.findUndirectedSubstructures(g, 3)));
    }

    @Test
    void kShortestPathsComeShortestFirst() {
        Graph g = AnalysisExample.graph(5, AnalysisExample.WAYS);
        assertEquals(" [0 1] [2 3] [4 5] [2 7 5] [0 6 3] [0 6 7 5]", AnalysisExample.paths(g, 0, 4, 6));
        assertEquals(" [0 1] [2 3] [4 5] [2 7 5]", AnalysisExample.paths(g, 0, 4, 4));
    }

    @Test
    void binaryHeapRemovesInAscendingOrder() {
        BinaryHeap heap = new BinaryHeap(new Object[] {5, 3, 4, 1, 2}, (a, b) -> ((Integer) a).compareTo((Integer) b));
        heap.insert(0);
        heap.insert(6);
        StringBuilder order = new StringBuilder();
        while (!heap.isEmpty())
            order.append(heap.removeMin());
        assertEquals("0123456", order.toString());
    }

    @Test
    void independentSetHoldsNoTwoNeighbours() {
        Graph path = AnalysisExample.graph(3, new int[][] {{0, 1}, {1, 2}});
        assertEquals(2, ComponentBuilder.buildComponent(path).size());
    }

    @Test
    void powerIterationWithoutArcsDoesNotConverge() {
        Graph g = AnalysisExample.graph(2, new int[0][]);
        IntMap values = g.newIntMap();
        assertFalse(FiedlerVector.fillFiedler(g, values, 0.001));
        assertEquals("0.0 0.0", AnalysisExample.doubles(g, values));
    }

    @Test
    void lowestCommonClusterAcceptsAnUnlabelledNode() {
        Graph g = AnalysisExample.graph(3, new int[0][]);
        Node[] n = g.getNodeArray();
        NodeLabel top = new NodeLabel();
        IntMap labelOf = g.newIntMap();
        labelOf.set(n[0], new NodeLabel(top, true));
        labelOf.set(n[1], new NodeLabel(top, true));
        assertSame(top, AnalysisExample.lowestCommonCluster(g, labelOf, n[0], n[1]));
    }

    @Test
    void depthFirstOrderStartsAtEverySourceFirst() {
        Graph g = AnalysisExample.graph(4, new int[][] {{2, 3}, {2, 1}});
        StringBuilder order = new StringBuilder();
        for (NodeIterator c = Topological.sortNodes(g).newCursor(); c.hasCurrent(); c.next())
            order.append(c.node().getIndex());
        int[] number = new int[4];
        Topological.computeIndices(g, number);
        for (int i : number)
            order.append(' ').append(i);
        assertEquals("0312 0 2 3 1", order.toString());
    }

    @Test
    void cliqueIsFoundWhenEveryMemberHasOneMoreNeighbour() {
        Graph g = AnalysisExample.graph(8, new int[][] {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {1, 3}, {2, 3},
                {0, 4}, {1, 5}, {2, 6}, {3, 7}, {4, 5}, {5, 6}, {6, 7}, {7, 4}});
        assertEquals(" clique[0, 1, 2, 3]", AnalysisExample.substructures(g.getNodeArray(), SubstructureFinder.findSubstructures(g, 4)));
    }

    @Test
    void firstNodeWithOnlyALoopIsOrderedAlone() {
        Graph g = AnalysisExample.graph(4, new int[][] {{0, 0}, {1, 2}, {2, 3}, {3, 1}});
        Bundle order = Topological.buildOrder(g);
        assertEquals(1, order.size());
        assertSame(g.firstNode(), order.firstNode());
    }

    @Test
    void aPathOfThreeNodesIsATree() {
        Graph g = AnalysisExample.graph(3, new int[][] {{0, 1}, {1, 2}});
        NodeGraph set = new NodeGraph();
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            set.addEdge(c.node());
        for (ArcIterator c = g.edges(); c.hasCurrent(); c.next())
            set.addNode(c.edge());
        assertTrue(set.isTree());
        set.addNode(g.createEdge(g.lastNode(), g.firstNode()));
        assertFalse(set.isTree());
    }

    @Test
    void aSetTakenOutOfItsGraphGoesBackWithItsArcs() {
        Graph g = AnalysisExample.graph(4, new int[][] {{0, 1}, {1, 2}, {2, 3}});
        Node last = g.lastNode();
        NodeGraph set = new NodeGraph();
        for (NodeIterator c = g.nodes(); c.hasCurrent(); c.next())
            if (c.node() != last)
                set.addEdge(c.node());
        Arc[] arcs = g.getArcArray();
        set.addNode(arcs[0]);
        set.addNode(arcs[1]);
        set.removeFrom(g);
        assertEquals(1, g.nodeCount());
        assertEquals(0, g.edgeCount());
        set.collectInto(g);
        assertEquals(4, g.nodeCount());
        assertEquals(2, g.edgeCount());
        assertSame(g, arcs[1].getGraph());
        assertSame(arcs[1], arcs[0].getTarget().getFirstOut());
    }

    @Test
    void optimizingAPartitionKeepsEveryArcOfTheGraph() {
        Graph g = AnalysisExample.graph(6, AnalysisExample.TRIANGLES);
        new PartitionOptimizer().optimizePartition(g, g.newIntMap(), 1, 2, false, null);
        assertEquals(7, g.edgeCount());
    }

    @Test
    void choosingAnArcDefersTheOtherArcAtItsDegreeTwoTarget() {
        Graph g = AnalysisExample.graph(4, new int[][] {{0, 1}, {0, 2}, {0, 3}, {1, 2}, {2, 3}});
        SplitState state = new SplitState(new Context(1, true, 1.0), g);
        Arc[] arcs = g.getArcArray();
        for (Arc arc : arcs)
            state.getSolver().add(arc, 0.0);
        state.dropConflicts(arcs[0]);
        assertEquals(Double.MAX_VALUE, state.getSolver().getPriority(arcs[3]));
        assertEquals(0.0, state.getSolver().getPriority(arcs[1]));
    }
}
