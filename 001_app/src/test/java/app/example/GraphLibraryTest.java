package app.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.RouteQuery;
import app.geometry.ExactPredicates;
import app.geometry.Point2;
import app.geometry.Segment;
import app.geometry.triangulation.DelaunayTriangulator;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.BoundedCache;
import app.graph.Command;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.random.RandomLayout;
import app.layout2.DefaultGraph;
import app.layout2.LayoutGraph;
import app.layout2.MultiStageLayouter;
import app.layout2.NodeLayout;
import app.spatial.grid.GridCell;
import app.spatial.grid.NodeGrid;
import app.spatial.grid.QueryGrid;
import collections.priority.BucketQueue;
import collections.priority.DoubleKeyIndex;
import route.planner.ComponentStage;

class GraphLibraryTest {

    @Test
    void graphModelCreatesRemovesReversesAndMaps() {
        Graph g = new Graph();
        Node a = g.createNode(), b = g.createNode(), c = g.createNode();
        Arc ab = g.createEdge(a, b);
        Arc bc = g.createEdge(b, c);
        Arc ca = g.createEdge(c, a);
        g.reverseArc(ca);
        assertSame(a, ca.getSource());
        assertSame(c, ca.getTarget());
        assertEquals(2, a.getOutDegree());
        assertEquals(0, a.getInDegree());
        assertEquals(2, c.getInDegree());

        List out = new ArrayList();
        for (ArcIterator e = a.newReverseCursor(); e.hasCurrent(); e.next())
            out.add(e.edge());
        assertEquals(List.of(ab, ca), out);
        List in = new ArrayList();
        for (ArcIterator e = c.newEdgeCursor(); e.hasCurrent(); e.next())
            in.add(e.edge());
        assertEquals(List.of(bc, ca), in);

        IntMap nodeMap = g.newIntMap();
        CapacityMap arcMap = g.newCapacityMap();
        nodeMap.setInt(b, 7);
        arcMap.setDouble(bc, 1.5);
        g.removeNode(b);
        assertEquals(2, g.nodeCount());
        assertEquals(1, g.edgeCount());
        assertNull(bc.getGraph());
        assertEquals(7, nodeMap.getInt(b));
        assertEquals(1.5, arcMap.getDouble(bc));
        List nodes = new ArrayList();
        for (NodeIterator n = g.nodes(); n.hasCurrent(); n.next())
            nodes.add(n.node());
        assertEquals(List.of(a, c), nodes);
        assertEquals(1, c.getIndex());

        g.reInsertNode(b);
        g.reInsertEdge(bc);
        assertSame(bc, c.getLastIn());
        assertSame(bc, b.getFirstOut());
        assertEquals(2, g.edgeCount());
    }

    @Test
    void edgeListIteratorChangesWhatPreviousReturned() {
        EdgeList list = new EdgeList();
        list.addAll(List.of("a", "b", "c"));
        ListIterator it = list.listIterator();
        it.next();
        it.next();
        assertEquals("b", it.previous());
        it.remove();
        assertEquals("c", it.next());
        assertFalse(it.hasNext());
        assertEquals("c", it.previous());
        it.set("d");
        assertEquals(List.of("a", "d"), new ArrayList(list));
    }

    @Test
    void boundedCacheStepsBackAndForthThroughItsHistory() {
        BoundedCache history = new BoundedCache();
        history.setCapacity(3);
        Command[] c = new Command[5];
        for (int i = 0; i < c.length; i++)
            c[i] = new Command() {
                public void execute() {
                }

                public void undo() {
                }

                public void redo() {
                }
            };
        history.add(c[0]);
        history.add(c[1]);
        history.add(c[2]);
        assertSame(c[2], history.takeNext());
        assertSame(c[1], history.takeNext());
        assertTrue(history.hasMore());
        assertSame(c[1], history.nextElement());
        history.add(c[3]);
        assertFalse(history.hasMore());
        history.add(c[4]);
        assertSame(c[4], history.takeNext());
        assertSame(c[3], history.takeNext());
        // With a capacity of 3 the oldest command, c[0], was dropped when c[4] came in.
        assertSame(c[1], history.takeNext());
        assertNull(history.takeNext());
    }

    @Test
    void layoutGraphKeepsBoxesAndPathsRelativeToNodes() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode();
        g.getNodeBox(a).setSize(40, 20);
        g.setNodeCenter(a, new Distance(20, 10));
        g.setNodeCenter(b, new Distance(200, 100));
        Arc e = g.createEdge(a, b);
        List route = new ArrayList();
        route.add(new Distance(40, 10));
        route.add(new Distance(200, 10));
        route.add(new Distance(200, 85));
        g.setEdgePath(e, new RouteQuery(route));

        assertEquals(0, g.getNodeX(a));
        assertEquals(185, g.getNodeX(b));
        assertEquals(1, g.getEdgePoints(e).pointCount());
        assertEquals(new Distance(20, 0), g.getEdgeSourcePoint(e));
        assertEquals(route, g.getEdgeRoute(e).getPoints());
        g.moveNode(b, 10, 0);
        assertEquals(new Distance(210, 85), g.computeTargetAnchor(e));
        assertEquals(new Rectangle(0, 0, 225, 115), g.computeBounds());
    }

    @Test
    void pipelineRunsTheCoreLayoutInsideItsStages() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode();
        MultiStageLayouter row = new LibraryExamples.RowLayouter(50);
        row.doLayout(g);
        assertEquals(80, g.getNodeX(b));
        assertEquals(0, g.getNodeY(b));

        row.setLayoutOrientation((byte) 1);
        row.doLayout(g);
        assertEquals(0, g.getNodeX(b));
        assertEquals(80, g.getNodeY(b));

        g.getNodeBox(a).setSize(0, 10);
        assertFalse(row.canLayout(g));
        assertThrows(IllegalArgumentException.class, () -> row.doLayout(g));
    }

    @Test
    void componentStagePlacesComponentsSideBySide() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode(), c = g.createNode();
        g.createEdge(a, b);
        MultiStageLayouter stack = new MultiStageLayouter() {
            protected boolean needsPreparation(LayoutGraph graph) {
                return true;
            }

            protected void prepareGraph(LayoutGraph graph) {
                double y = 0;
                for (NodeIterator n = graph.nodes(); n.hasCurrent(); n.next()) {
                    graph.getNodeBox(n.node()).setLocation(0, y);
                    y += 40;
                }
            }
        };
        stack.setHasComponentStage(true);
        ((ComponentStage) stack.getComponentStage()).setSpacing(10);
        stack.doLayout(g);
        assertEquals(0, g.getNodeX(a));
        assertEquals(40, g.getNodeY(b));
        assertEquals(40, g.getNodeX(c));
        assertEquals(0, g.getNodeY(c));
        assertEquals(1, g.edgeCount());
    }

    @Test
    void randomLayoutKeepsEveryNodeInsideTheBounds() {
        DefaultGraph g = new DefaultGraph();
        for (int i = 0; i < 20; i++)
            g.getNodeBox(g.createNode()).setSize(10 + i, 15);
        RandomLayout layout = new RandomLayout();
        layout.setBounds(new Rectangle(100, 50, 200, 120));
        layout.setSeed(7);
        layout.doLayout(g);
        Set corners = new HashSet();
        for (NodeIterator n = g.nodes(); n.hasCurrent(); n.next()) {
            NodeLayout box = g.getNodeBox(n.node());
            assertTrue(box.getX() >= 100 && box.getX() + box.getWidth() <= 300, "x of " + n.node());
            assertTrue(box.getY() >= 50 && box.getY() + box.getHeight() <= 170, "y of " + n.node());
            corners.add(new Distance(box.getX(), box.getY()));
        }
        assertEquals(20, corners.size());
    }

    @Test
    void priorityQueuesPollByPriority() {
        Graph g = new Graph();
        Node[] v = new Node[5];
        for (int i = 0; i < v.length; i++)
            v[i] = g.createNode();
        BucketQueue buckets = new BucketQueue(g);
        int[] level = {3, 1, 4, 2, 5};
        for (int i = 0; i < v.length; i++)
            buckets.add(v[i], level[i]);
        buckets.changeLevel(v[4], 0);
        buckets.changeLevel(v[1], 6);
        assertEquals(0, buckets.getLevel(v[4]));
        List order = new ArrayList();
        while (buckets.size() > 0)
            order.add(buckets.poll());
        assertEquals(List.of(v[4], v[3], v[0], v[2], v[1]), order);

        DoubleKeyIndex heap = new DoubleKeyIndex(g);
        double[] key = {2.5, 0.5, 9.0, 1.5, 4.0};
        for (int i = 0; i < v.length; i++)
            heap.add(v[i], key[i]);
        heap.decreaseKey(v[2], 0.25);
        heap.remove(v[1]);
        order.clear();
        while (!heap.isEmpty())
            order.add(heap.poll());
        assertEquals(List.of(v[2], v[3], v[0], v[4]), order);
    }

    @Test
    void bucketQueuePeekLeavesTheNodeQueued() {
        Graph g = new Graph();
        Node a = g.createNode(), b = g.createNode();
        BucketQueue buckets = new BucketQueue(g);
        buckets.add(a, 2);
        buckets.add(b, 1);
        assertSame(b, buckets.peek());
        assertSame(b, buckets.poll());
        assertSame(a, buckets.poll());
    }

    @Test
    void sweepSplitsSegmentsAtTheirCrossings() {
        ExactPredicates kernel = ExactPredicates.getInstance();
        Segment rising = kernel.newSegment(kernel.pointAt(0, 0), kernel.pointAt(10, 10));
        Segment falling = kernel.newSegment(kernel.pointAt(0, 10), kernel.pointAt(10, 0));
        Segment apart = kernel.newSegment(kernel.pointAt(20, 0), kernel.pointAt(30, 0));
        Graph g = new Graph();
        IntMap points = g.newIntMap();
        CapacityMap segmentOf = g.newCapacityMap();
        new DelaunayTriangulator().triangulateExisting(kernel, List.of(rising, falling, apart), g, points, segmentOf);

        assertEquals(7, g.nodeCount());
        assertEquals(5, g.edgeCount());
        Node crossing = null;
        for (NodeIterator n = g.nodes(); n.hasCurrent(); n.next())
            if (n.node().getDegree() == 4)
                crossing = n.node();
        Point2 p = (Point2) points.get(crossing);
        assertEquals(5.0, kernel.xOf(p));
        assertEquals(5.0, kernel.yOf(p));
        int onRising = 0;
        for (ArcIterator e = g.edges(); e.hasCurrent(); e.next())
            if (segmentOf.get(e.edge()) == rising)
                onRising++;
        assertEquals(2, onRising);
    }

    @Test
    void spatialGridFindsTheNodesOfTheCoveredCells() {
        DefaultGraph g = new DefaultGraph();
        Node near = g.createNode(), far = g.createNode();
        g.getNodeBox(near).setSize(10, 10);
        g.getNodeBox(near).setLocation(0, 0);
        g.getNodeBox(far).setSize(10, 10);
        g.getNodeBox(far).setLocation(200, 200);
        QueryGrid grid = new QueryGrid(25, 25);
        grid.addGraphNodes(g);
        Set found = new HashSet();
        for (Iterator it = grid.queryCells(0, 0, 20, 20).iterator(); it.hasNext(); )
            for (NodeIterator n = ((GridCell) it.next()).getNodes().newCursor(); n.hasCurrent(); n.next())
                found.add(n.node());
        assertEquals(Set.of(near), found);
        grid.removeNode(near, g.getNodeBox(near));
        assertEquals(0, grid.getCell(5, 5).getNodeCount());
    }

    @Test
    void weightedGridCellKeepsFractionalWeights() {
        Graph g = new Graph();
        NodeGrid grid = new NodeGrid(25, 25, node -> 0.5);
        grid.addNode(g.createNode(), 5, 5);
        grid.addNode(g.createNode(), 6, 6);
        assertEquals(0.5, grid.getWeightedCell(5, 5).getWeightMean());
    }
}
