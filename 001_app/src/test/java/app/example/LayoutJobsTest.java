package app.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.Node;
import app.layout.random.RandomLayout;
import app.layout2.DefaultGraph;
import app.layout2.EdgeLabel;
import app.layout2.Keys;
import app.layout2.LayeredLayout;
import app.layout2.LayoutKeys;
import app.layout2.MiriRaLayouter;
import app.layout2.PortConstraint;
import app.layout2.LabelPositioner;
import app.layout2.RotatedSliderModel;
import app.layout2.SimpleLabelLayout;
import app.layout2.SweepItem;
import app.layout2.Vertex;
import app.geom.RouteQuery;
import app.graph.ArcIterator;
import layout.balanced.BalancedBlockLayout;
import layout.balanced.ConstraintExample;
import layout.balanced.HierarchicLayerer;
import layout.balanced.MinimumDistanceAlignmentLayouter;
import layout.balanced.TimedSearch;
import app.graph.IntMap;
import app.graph.NodeList;
import app.geom.SweepInput;
import app.graph.route.AbstractLabeling;
import app.graph.route.NodeBox;
import app.layout.bend.EdgeBender;
import app.layout.chart.CurveEdgeRouter;
import app.layout2.CoreLayouter;
import layout.orthogonal.flow.FlipLayoutAlgorithm;
import solver.pair.MixedLayouter;
import app.algorithm.PolylineEdgeRouter;
import app.graph.EdgeList;
import app.layout2.DynamicModel;
import app.layout2.GraphSource;
import app.layout2.NodeLabel;
import route.planner.TraversalOrder;
import app.overlay.EditableValue;
import app.layout2.Orientation;

/**
 * The layout jobs of the library: each runs through the library's own classes on a graph made
 * here and is checked for what it promises.
 */
class LayoutJobsTest {

    @Test
    void portsKeepTheirPlaceAndLabelsCoverNothing() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[4];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40, 30);
        }
        Arc[] arcs = {g.createEdge(n[0], n[1]), g.createEdge(n[1], n[2]), g.createEdge(n[0], n[2]), g.createEdge(n[2], n[3])};
        g.setEdgeSourcePoint(arcs[0], new Distance(20, 5));
        CapacityMap ports = g.newCapacityMap();
        ports.set(arcs[0], PortConstraint.create((byte) 8, true));
        g.setAttribute(LayoutKeys.SOURCE_KEY, ports);
        RandomLayout random = new RandomLayout();
        random.setBounds(new Rectangle(0, 0, 400, 300));
        random.setSeed(3);
        new SimpleLabelLayout(random).doLayout(g);
        assertEquals(new Distance(20, 5), g.getEdgeSourcePoint(arcs[0]));
        assertEquals(new Distance(0, 0), g.getEdgeSourcePoint(arcs[1]));
        g.removeAttribute(LayoutKeys.SOURCE_KEY);
        for (int i = 0; i < n.length; i++)
            g.getNodeBox(n[i]).setLocation(200 * (i % 2), 150 * (i / 2));

        CapacityMap data = g.newCapacityMap();
        for (int i = 0; i < arcs.length; i++) {
            EdgeLabel l = new EdgeLabel();
            l.setLabelModel(new DoubleRect(0, 10, 40, 10));
            l.setLabelStrategy(new RotatedSliderModel(RotatedSliderModel.SIDE_SLIDER));
            g.setMembers(arcs[i], new Vertex[] {l});
            data.set(arcs[i], new SweepItem[] {new SweepItem(40, 10)});
        }
        g.setAttribute(Keys.LABEL_LAYOUT_DATA, data);
        new MiriRaLayouter().doLayout(g);
        for (int i = 0; i < arcs.length; i++) {
            Rect label = ((SweepItem[]) data.get(arcs[i]))[0].getBounds();
            assertEquals(40, label.getWidth(), 1e-9);
            for (int k = 0; k < n.length; k++)
                assertFalse(DoubleRect.intersects(label, g.getNodeBounds(n[k]), 1e-6), "label " + i + " on node " + k);
            for (int j = 0; j < i; j++)
                assertFalse(DoubleRect.intersects(label, ((SweepItem[]) data.get(arcs[j]))[0].getBounds(), 1e-6),
                    "labels " + j + " and " + i);
            assertTrue(DoubleRect.near(label, g.getEdgeRoute(arcs[i]).getSegment(0).getBounds(), 10), "label " + i + " by its edge");
        }
        // the sides a straight edge ends at (from the sketch): leaves its source east, enters its target west
        assertEquals(4, new LabelPositioner().findSide(g, arcs[0], true, true).getSide());
        assertEquals(8, new LabelPositioner().findSide(g, arcs[0], false, true).getSide());
    }

    @Test
    void layeredLayoutPutsArcsDownAndRoutesThemOrthogonally() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[7];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30 + 10 * (i % 3), 20 + 5 * (i % 2));
        }
        int[][] ends = {{0, 1}, {1, 2}, {2, 0}, {0, 3}, {3, 4}, {4, 5}, {0, 5}, {2, 6}, {6, 6}, {5, 6}, {1, 4}, {6, 6}};
        for (int i = 0; i < ends.length; i++)
            g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        new HierarchicLayerer().doLayout(g);
        // the two self-loops of node 6 leave and enter its left side, which the arcs leave free, one
        // beside the other and further out
        List loops = new ArrayList();
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
            if (e.arc().isLoop())
                loops.add(g.getEdgeRoute(e.arc()));
        RouteQuery first = (RouteQuery) loops.get(0), second = (RouteQuery) loops.get(1);
        double left = g.getNodeX(n[6]), top = g.getNodeY(n[6]), bottom = top + g.getNodeHeight(n[6]);
        for (int k = 0; k < 2; k++) {
            RouteQuery loop = k == 0 ? first : second;
            for (int end = 0; end < 2; end++) {
                Distance p = end == 0 ? loop.firstPoint() : loop.lastPoint();
                assertEquals(left, p.x, 1e-9, "on the left side: " + loop);
                assertTrue(top < p.y && p.y < bottom, "on the left side: " + loop);
            }
        }
        assertTrue(Math.max(second.firstPoint().y, second.lastPoint().y) < Math.min(first.firstPoint().y, first.lastPoint().y)
            && second.getPoint(1).x < first.getPoint(1).x, first + " beside " + second);

        int upwards = 0;
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next()) {
            Arc a = e.arc();
            RouteQuery route = g.getEdgeRoute(a);
            for (int k = 0; k + 1 < route.length(); k++) {
                Distance p = route.getPoint(k), q = route.getPoint(k + 1);
                assertTrue(Math.abs(p.x - q.x) < 1e-6 || Math.abs(p.y - q.y) < 1e-6, "segment " + k + " of " + a);
            }
            assertTrue(DoubleRect.near(g.getNodeBounds(a.getSource()), new Rect(route.firstPoint().x, route.firstPoint().y, 0, 0), 1e-6));
            assertTrue(DoubleRect.near(g.getNodeBounds(a.getTarget()), new Rect(route.lastPoint().x, route.lastPoint().y, 0, 0), 1e-6));
            if (a.isLoop())
                assertEquals(4, route.length());
            else if (g.getCenterY(a.getSource()) > g.getCenterY(a.getTarget()))
                upwards++;
            else
                assertTrue(g.getNodeY(a.getSource()) + g.getNodeHeight(a.getSource()) < g.getNodeY(a.getTarget()), "" + a);
        }
        assertEquals(1, upwards, "one arc of the cycle is turned");
        for (int i = 0; i < n.length; i++)
            for (int j = 0; j < i; j++)
                assertFalse(DoubleRect.intersects(g.getNodeBounds(n[i]), g.getNodeBounds(n[j]), 0), "nodes " + j + " and " + i);
    }

    @Test
    void layeredAndFamilyTreeJobsPrintTheSameOnEveryRun() {
        // the layouts take arcs and nodes out of the graph and put them back: in an order that
        // follows the objects' hash codes the graph's order, and so the printed one, changed run to run
        java.io.PrintStream out = System.out;
        List runs = new ArrayList();
        try {
            for (int i = 0; i < 4; i++) {
                java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
                System.setOut(new java.io.PrintStream(printed, true));
                LibraryExamples.main(new String[] {"layered", "familytree"});
                runs.add(printed.toString());
            }
        } finally {
            System.setOut(out);
        }
        for (int i = 1; i < runs.size(); i++)
            assertEquals(runs.get(0), runs.get(i), "run " + i);
    }

    @Test
    void layeredLayoutRunsNoArcDownThroughTheTrackOfAnother() {
        // the children of node 1 stand right of it and its arcs run right between the layers:
        // the one leaving further right takes the upper track, or it runs down through the others
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[8];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40, 30);
        }
        int[][] ends = {{0, 1}, {0, 2}, {1, 3}, {1, 4}, {1, 5}, {1, 6}, {2, 7}};
        for (int i = 0; i < ends.length; i++)
            g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        new HierarchicLayerer().doLayout(g);
        List segments = new ArrayList();
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next()) {
            RouteQuery route = g.getEdgeRoute(e.arc());
            for (int k = 0; k + 1 < route.length(); k++)
                segments.add(new Object[] {e.arc(), route.getPoint(k), route.getPoint(k + 1)});
        }
        for (int i = 0; i < segments.size(); i++)
            for (int j = 0; j < segments.size(); j++) {
                Object[] v = (Object[]) segments.get(i), h = (Object[]) segments.get(j);
                Distance v0 = (Distance) v[1], v1 = (Distance) v[2], h0 = (Distance) h[1], h1 = (Distance) h[2];
                if (v[0] == h[0] || v0.x != v1.x || h0.y != h1.y)
                    continue;
                assertFalse(Math.min(h0.x, h1.x) < v0.x && v0.x < Math.max(h0.x, h1.x)
                    && Math.min(v0.y, v1.y) < h0.y && h0.y < Math.max(v0.y, v1.y), v[0] + " crosses " + h[0]);
            }
    }

    @Test
    void wideLayoutIsWrappedIntoRowsWithArcsRoutedAroundTheirEnds() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[13];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40, 30);
            if (i > 0)
                g.createEdge(n[0], n[i]);
        }
        new HierarchicLayerer().doLayout(g);
        Rectangle before = g.computeBounds();
        LayeredLayout rows = new LayeredLayout();
        rows.setCoreLayouter(new HierarchicLayerer());
        rows.setAspectRatio(1);
        rows.doLayout(g);
        Rectangle after = g.computeBounds();
        // the rows come near the aspect ratio 1
        assertTrue(Math.abs(after.getWidth() / after.getHeight() - 1) < 0.5 && after.height > before.height, before + " -> " + after);
        java.util.Set tops = new java.util.HashSet();
        for (int i = 1; i < n.length; i++)
            tops.add(g.getNodeY(n[i]));
        assertTrue(tops.size() > 1, "the children stand in more than one row");
        assertOrthogonalDrawing(g, n);
    }

    @Test
    void timedSearchTurnsTheDepthFirstBackArcsOrTheCheapestArcOfTheCycle() {
        for (int repeating = 0; repeating < 2; repeating++) {
            DefaultGraph g = new DefaultGraph();
            Node p = g.createNode(), q = g.createNode();
            g.createEdge(q, p);
            g.createEdge(q, p);
            g.createEdge(p, q);
            TimedSearch layerer = new TimedSearch();
            layerer.setRepeating(repeating == 1);
            IntMap layers = g.newIntMap();
            NodeList turned = new NodeList();
            assertEquals(2, layerer.assignLayers(g, layers, turned));
            assertEquals(3, g.edgeCount(), "every arc stays");
            assertEquals(repeating == 1 ? 1 : 2, turned.size(), "the doubled arc counts twice when repeating");
            for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next())
                assertTrue(layers.getInt(e.arc().getSource()) < layers.getInt(e.arc().getTarget()));
        }
    }

    @Test
    void timedSearchTakesASelfLoopOutOfTheLayering() {
        for (int repeating = 0; repeating < 2; repeating++) {
            DefaultGraph g = new DefaultGraph();
            Node p = g.createNode(), q = g.createNode();
            g.createEdge(p, q);
            g.createEdge(p, q);
            Arc loop = g.createEdge(q, q);
            TimedSearch layerer = new TimedSearch();
            layerer.setRepeating(repeating == 1);
            IntMap layers = g.newIntMap();
            NodeList removed = new NodeList();
            layerer.solve(g, layers, removed);
            assertEquals(1, removed.size(), "repeating " + repeating);
            assertTrue(removed.contains(loop) && !g.containsArc(loop), "repeating " + repeating);
            assertTrue(layers.getInt(p) < layers.getInt(q));
        }
    }

    @Test
    void balancedPlacerLinesUpChainsAndMedianChildren() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[6];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30 + 10 * (i % 3), 20);
        }
        int[][] ends = {{0, 1}, {1, 2}, {0, 5}, {0, 3}, {3, 4}, {5, 2}, {4, 4}};
        for (int i = 0; i < ends.length; i++)
            g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        HierarchicLayerer layouter = new HierarchicLayerer();
        layouter.setPlacer(new MinimumDistanceAlignmentLayouter(new BalancedBlockLayout()));
        layouter.doLayout(g);
        for (int i = 0; i < n.length; i++)
            assertTrue(Double.isFinite(g.getCenterX(n[i])), "node " + i + " placed");
        assertEquals(g.getCenterX(n[3]), g.getCenterX(n[4]), 1e-6, "the chain 3->4 runs straight down");
        assertEquals(g.getCenterX(n[0]), g.getCenterX(n[5]), 1e-6, "node 0 above its median child");
        for (int i = 0; i < n.length; i++)
            for (int j = 0; j < i; j++)
                assertFalse(DoubleRect.intersects(g.getNodeBounds(n[i]), g.getNodeBounds(n[j]), 0), "nodes " + j + " and " + i);
    }

    @Test
    void balancedPlacerRunsAChainStraightFromPortToPort() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[3];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40, 20);
        }
        for (int i = 0; i + 1 < n.length; i++) {
            Arc a = g.createEdge(n[i], n[i + 1]);
            g.setEdgeSourcePoint(a, new Distance(10, 10));
            g.setEdgeTargetPoint(a, new Distance(-5, -10));
        }
        HierarchicLayerer layouter = new HierarchicLayerer();
        layouter.setPlacer(new MinimumDistanceAlignmentLayouter(new BalancedBlockLayout()));
        layouter.doLayout(g);
        // each node sits 15 right of its predecessor, so the source port (+10) lies above the
        // target port (-5)
        assertEquals(15, g.getCenterX(n[1]) - g.getCenterX(n[0]), 1e-6);
        assertEquals(15, g.getCenterX(n[2]) - g.getCenterX(n[1]), 1e-6);
    }

    @Test
    void constraintLayererKeepsTopBottomAndDistanceConstraints() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[5];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        int[][] ends = {{0, 1}, {1, 2}, {2, 0}, {2, 3}, {3, 4}, {4, 4}};
        for (int i = 0; i < ends.length; i++)
            g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        int[] layers = ConstraintExample.layOut(g, n[3], n[1], n[0], n[2], 2);
        assertTrue(layers[2] - layers[0] >= 2, "node 2 two layers below node 0");
        for (int i = 0; i < n.length; i++) {
            if (i != 3)
                assertTrue(layers[3] < layers[i], "node 3 above node " + i);
            if (i != 1)
                assertTrue(layers[i] < layers[1], "node " + i + " above node 1");
        }
        // a constraint across layers that no node and no arc takes up: those layers close
        DefaultGraph h = new DefaultGraph();
        Node a = h.createNode(), b = h.createNode(), c = h.createNode(), d = h.createNode();
        h.createEdge(a, b);
        int[] apart = ConstraintExample.layOut(h, a, d, a, c, 3);
        assertTrue(apart[c.getIndex()] - apart[a.getIndex()] >= 3, "c three layers below a");
        assertTrue(h.getNodeY(b) < h.getNodeY(c) && h.getNodeY(c) < h.getNodeY(d), "b, c and d one below the other");
        // an arc c -> b whose target may stand no higher than c: both in one layer, the arc below them
        h = new DefaultGraph();
        a = h.createNode();
        b = h.createNode();
        c = h.createNode();
        d = h.createNode();
        h.createEdge(a, b);
        Arc within = h.createEdge(c, b);
        h.createEdge(b, d);
        int[] same = ConstraintExample.layOut(h, a, d, b, c, 0);
        assertEquals(same[b.getIndex()], same[c.getIndex()]);
        RouteQuery route = h.getEdgeRoute(within);
        double bottom = h.getNodeY(b) + h.getNodeHeight(b);
        assertEquals(bottom, route.firstPoint().y, 1e-9);
        assertEquals(bottom, route.lastPoint().y, 1e-9);
        for (int k = 0; k < route.length(); k++)
            assertTrue(route.getPoint(k).y >= bottom - 1e-9, "below the layer: " + route);
    }

    @Test
    void routerLayersArcsDownAndStopsNodesAtCrowdedLayers() {
        int[][] ends = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, 4}, {0, 4}, {2, 5}, {3, 5}, {0, 6}, {6, 7}, {7, 4}};
        int[] crowded = LibraryExamples.routerLayers(2), free = LibraryExamples.routerLayers(100);
        for (int i = 0; i < ends.length; i++) {
            assertTrue(crowded[ends[i][0]] < crowded[ends[i][1]], "arc " + i);
            assertTrue(free[ends[i][0]] < free[ends[i][1]], "arc " + i);
        }
        // uncrowded, every node sits right below its lowest predecessor: 1, 2 and 6 in layer 1
        assertArrayEquals(new int[] {0, 1, 1, 2, 3, 3, 1, 2}, free);
        int[] perLayer = new int[crowded.length];
        for (int i = 0; i < crowded.length; i++)
            assertTrue(++perLayer[crowded[i]] <= 2, "layer " + crowded[i]);
    }

    @Test
    void mergingLayererLayersEachComponentApartAndMergesThemByThePolicy() {
        // components 0 -> 1 -> 2 and 3 -> 4, each layered alone; every node shown again afterwards
        assertEquals("[[0, 3], [1, 4], [2]], nodes shown: 5", LibraryExamples.mergedLayers(layout.ports.placement.MergingPolicy.LEFT));
        // aligned at the last layer, each merged node put before the layer's nodes
        assertEquals("[[0], [3, 1], [4, 2]], nodes shown: 5", LibraryExamples.mergedLayers(layout.ports.placement.MergingPolicy.CENTER));
    }

    @Test
    void componentLayererPutsNodesWithOverlappingSketchIntervalsInOneLayer() {
        DefaultGraph g = new DefaultGraph();
        double[] x = {0, 10, 100, 200, 95};
        Node[] n = new Node[x.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
            g.getNodeBox(n[i]).setLocation(x[i], 40 * i);
        }
        g.createEdge(n[0], n[2]);
        g.createEdge(n[3], n[1]);
        HierarchicLayerer layout = new HierarchicLayerer();
        layout.setLayerer(new layout.balanced.ComponentLayerer());
        layout.doLayout(g);
        // intervals [0,30] and [10,40] overlap, as do [95,125] and [100,130]; [200,230] stands alone
        assertEquals(g.getNodeY(n[0]), g.getNodeY(n[1]), 1e-6);
        assertEquals(g.getNodeY(n[2]), g.getNodeY(n[4]), 1e-6);
        assertTrue(g.getNodeY(n[0]) < g.getNodeY(n[2]) && g.getNodeY(n[2]) < g.getNodeY(n[3]));
    }

    @Test
    void routerFollowsTheDescriptorsCrossingPenaltyAndIntermediatePoints() {
        DefaultGraph g = new DefaultGraph();
        double[][] at = {{0, 100}, {300, 100}, {150, 0}, {150, 250}};
        Node[] n = new Node[at.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 30);
            g.getNodeBox(n[i]).setLocation(at[i][0], at[i][1]);
        }
        Arc first = g.createEdge(n[0], n[1]), second = g.createEdge(n[2], n[3]);
        AbstractLabeling router = new AbstractLabeling();
        for (int penalty = 0; penalty <= 100; penalty += 100) {
            router.getDefaultEdgeDescriptor().getPenaltySettings().setEdgeCrossingPenalty(penalty);
            router.doLayout(g);
            boolean crossed = false;
            RouteQuery a = g.getEdgeRoute(first), b = g.getEdgeRoute(second);
            for (int i = 0; i < a.getSegmentCount(); i++)
                for (int k = 0; k < b.getSegmentCount(); k++)
                    crossed |= Geometry.segmentsIntersect(a.getPoint(i).x, a.getPoint(i).y, a.getPoint(i + 1).x,
                        a.getPoint(i + 1).y, b.getPoint(k).x, b.getPoint(k).y, b.getPoint(k + 1).x, b.getPoint(k + 1).y);
            assertEquals(penalty == 0, crossed, "crossing penalty " + penalty + ": " + a + " and " + b);
        }
        // the edge's bend as a point its route passes through
        g.getEdgePoints(first).clear();
        g.getEdgePoints(first).addPoint(100, 200);
        router.getDefaultEdgeDescriptor().setIntermediatePoints(g.getEdgePoints(first));
        g.removeEdge(second);
        router.doLayout(g);
        RouteQuery route = g.getEdgeRoute(first);
        boolean through = false;
        for (int i = 0; i < route.getSegmentCount(); i++)
            through |= DoubleRect.intersects(new Rect(99, 199, 2, 2), route.getSegment(i), 0);
        assertTrue(through, route.toString());
        // routed once more with the other edges in place: the edge alone keeps its route
        router.setReroutingEnabled(true);
        router.doLayout(g);
        assertEquals(route.toString(), g.getEdgeRoute(first).toString());
    }

    @Test
    void routerKeepsRoutesOffTheNodesInOrthogonalAndOctilinearStyle() {
        DefaultGraph g = new DefaultGraph();
        double[][] at = {{0, 0}, {150, 0}, {300, 0}, {75, 120}, {225, 120}, {0, 240}, {300, 240}};
        Node[] n = new Node[at.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(50, 30);
            g.getNodeBox(n[i]).setLocation(at[i][0], at[i][1]);
        }
        int[][] ends = {{0, 2}, {0, 6}, {5, 2}, {1, 5}, {3, 4}, {6, 0}, {1, 6}};
        for (int i = 0; i < ends.length; i++)
            g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        AbstractLabeling router = new AbstractLabeling();
        for (byte style = NodeBox.ORTHOGONAL; style <= NodeBox.OCTILINEAR; style++) {
            router.getDefaultEdgeDescriptor().setRoutingStyle(style);
            router.doLayout(g);
            for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next()) {
                RouteQuery route = g.getEdgeRoute(e.arc());
                assertTrue(DoubleRect.near(g.getNodeBounds(e.arc().getSource()), new Rect(route.firstPoint().x, route.firstPoint().y, 0, 0), 1e-6)
                    && DoubleRect.near(g.getNodeBounds(e.arc().getTarget()), new Rect(route.lastPoint().x, route.lastPoint().y, 0, 0), 1e-6),
                    "style " + style + ": " + e.arc() + " ends at its nodes: " + route);
                for (int k = 0; k + 1 < route.length(); k++) {
                    Distance p = route.getPoint(k), q = route.getPoint(k + 1);
                    double dx = Math.abs(p.x - q.x), dy = Math.abs(p.y - q.y);
                    assertTrue(dx < 1e-6 || dy < 1e-6 || style == NodeBox.OCTILINEAR && Math.abs(dx - dy) < 1e-6,
                        "style " + style + ", segment " + k + " of " + e.arc() + ": " + route);
                    for (int i = 0; i < n.length; i++)
                        assertFalse(DoubleRect.intersects(g.getNodeBounds(n[i]), new SweepInput(p, q), 1e-6),
                            "style " + style + ": " + e.arc() + " runs through node " + i + ": " + route);
                }
            }
        }
        // two corners a short jog apart (two edges 0->8 leave node 0's side side by side): their cuts meet once
        DefaultGraph grid = new DefaultGraph();
        Node[] m = new Node[9];
        for (int i = 0; i < m.length; i++) {
            m[i] = grid.createNode();
            grid.getNodeBox(m[i]).setSize(40, 30);
            grid.getNodeBox(m[i]).setLocation(i % 3 * 120, i / 3 * 100);
        }
        int[][] pairs = {{0, 8}, {2, 6}, {0, 2}, {0, 6}, {4, 0}, {0, 8}};
        for (int i = 0; i < pairs.length; i++)
            grid.createEdge(m[pairs[i][0]], m[pairs[i][1]]);
        router.getDefaultEdgeDescriptor().setPreferredPolylineSegmentLength(20);
        router.doLayout(grid);
        for (ArcIterator e = grid.arcs(); e.hasCurrent(); e.next())
            for (int k = 0; k + 1 < grid.getEdgeRoute(e.arc()).length(); k++)
                assertTrue(grid.getEdgeRoute(e.arc()).getPoint(k).distanceTo(grid.getEdgeRoute(e.arc()).getPoint(k + 1)) > 1e-6,
                    "point " + k + " twice: " + grid.getEdgeRoute(e.arc()));
        // the descriptor's minimal first and last segment lengths keep the bends off the end nodes
        router.getDefaultEdgeDescriptor().setRoutingStyle(NodeBox.ORTHOGONAL);
        router.getDefaultEdgeDescriptor().setMinimalFirstSegmentLength(30);
        router.getDefaultEdgeDescriptor().setMinimalLastSegmentLength(40);
        router.doLayout(grid);
        for (ArcIterator e = grid.arcs(); e.hasCurrent(); e.next()) {
            RouteQuery route = grid.getEdgeRoute(e.arc());
            assertTrue(route.length() > 2 && route.getPoint(0).distanceTo(route.getPoint(1)) >= 30 - 1e-6
                && route.getPoint(route.length() - 2).distanceTo(route.getPoint(route.length() - 1)) >= 40 - 1e-6, route.toString());
        }
    }

    @Test
    void smoothBendStretchesTheXAndTheYDistanceFromItsCenter() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = LibraryExamples.placedNodes(g);
        EdgeBender.applySmoothBend(g, 120, 65, 100, 200, 1, 2);
        // node 0 at (20, 15) lies 100 left of and 50 above the center, node 2 at (120, 115) straight below it
        assertEquals(-80, g.getCenterX(n[0]), 1e-9);
        assertEquals(-35, g.getCenterY(n[0]), 1e-9);
        assertEquals(120, g.getCenterX(n[2]), 1e-9);
        assertEquals(165, g.getCenterY(n[2]), 1e-9);
    }

    @Test
    void curveRouterRoundsTheCornersOffTheNodesAndKeepsToItsScope() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = LibraryExamples.placedNodes(g);
        Arc ae = g.createEdge(n[0], n[4]), db = g.createEdge(n[3], n[1]);
        EdgeLabel label = new EdgeLabel();
        label.setLabelModel(new DoubleRect(0, 10, 30, 10));
        label.setLabelStrategy(new RotatedSliderModel(RotatedSliderModel.SIDE_SLIDER));
        g.setMembers(ae, new Vertex[] {label});
        Distance placed = label.getLabelStrategy().placeLabel(label.getLabelModel().getSize(), g.getEdgeLayout(ae),
            g.getNodeLayout(n[0]), g.getNodeLayout(n[4]), null).getCenter();
        CurveEdgeRouter router = new CurveEdgeRouter(null);
        router.doLayout(g);
        // the label stays beside the part of the rounded route that passes its place
        assertTrue(label.getLabelModel().getCenter().distanceTo(placed) < 50, placed + " -> " + label.getLabelModel());
        for (Arc a : new Arc[] {ae, db}) {
            RouteQuery route = g.getEdgeRoute(a);
            assertTrue(route.length() > 4, "rounded: " + route);
            for (int k = 0; k + 1 < route.length(); k++) {
                Distance p = route.getPoint(k), q = route.getPoint(k + 1);
                for (int i = 0; i < n.length; i++)
                    if (n[i] != a.getSource() && n[i] != a.getTarget())
                        assertFalse(DoubleRect.intersects(g.getNodeBounds(n[i]), new SweepInput(p, q), 1e-6), a + " through node " + i + ": " + route);
                if (k > 0) {
                    Distance o = route.getPoint(k - 1);
                    double turn = Math.abs(Math.atan2((p.x - o.x) * (q.y - p.y) - (p.y - o.y) * (q.x - p.x),
                        (p.x - o.x) * (q.x - p.x) + (p.y - o.y) * (q.y - p.y)));
                    assertTrue(turn < Math.toRadians(80), "no right-angled corner at point " + k + ": " + route);
                }
            }
        }
        String before = g.getEdgeRoute(ae).toString();
        CapacityMap selected = g.newCapacityMap();
        selected.setBool(db, true);
        g.setAttribute(CoreLayouter.SELECTED_EDGES_KEY, selected);
        g.getNodeBox(n[2]).setLocation(100, 25);
        router.setScope(CurveEdgeRouter.SCOPE_EDGES);
        router.doLayout(g);
        assertEquals(before, g.getEdgeRoute(ae).toString());
        for (int k = 0; k + 1 < g.getEdgeRoute(db).length(); k++)
            assertFalse(DoubleRect.intersects(g.getNodeBounds(n[2]), new SweepInput(g.getEdgeRoute(db).getPoint(k),
                g.getEdgeRoute(db).getPoint(k + 1)), 1e-6), "around the moved node: " + g.getEdgeRoute(db));
    }

    @Test
    void partialLayoutKeepsTheFixedNodesAndPlacesTheNewOnesApart() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = LibraryExamples.placedNodes(g);
        g.createEdge(n[2], n[4]);
        new AbstractLabeling().doLayout(g);
        Rect[] fixed = new Rect[n.length];
        for (int i = 0; i < n.length; i++)
            fixed[i] = g.getNodeBounds(n[i]);
        Node x = g.createNode(), y = g.createNode();
        g.getNodeBox(x).setSize(40, 30);
        g.getNodeBox(y).setSize(60, 30);
        g.createEdge(n[1], x);
        g.createEdge(x, n[4]);
        g.createEdge(y, n[3]);
        CapacityMap partial = g.newCapacityMap();
        partial.setBool(x, true);
        partial.setBool(y, true);
        g.setAttribute(mirira.Delegate.NODE_PARTIAL_KEY, partial);
        new mirira.Delegate().doLayout(g);
        for (int i = 0; i < n.length; i++)
            assertEquals(fixed[i].toString(), g.getNodeBounds(n[i]).toString(), "node " + i + " stays");
        Node[] all = {n[0], n[1], n[2], n[3], n[4], x, y};
        for (int i = 0; i < all.length; i++)
            for (int j = 0; j < i; j++)
                assertFalse(DoubleRect.intersects(g.getNodeBounds(all[i]), g.getNodeBounds(all[j]), 0), "nodes " + j + " and " + i);
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next()) {
            RouteQuery route = g.getEdgeRoute(e.arc());
            for (int k = 0; k + 1 < route.length(); k++) {
                Distance p = route.getPoint(k), q = route.getPoint(k + 1);
                assertTrue(Math.abs(p.x - q.x) < 1e-6 || Math.abs(p.y - q.y) < 1e-6, "orthogonal like the rest: " + route);
                if (partial.getBool(e.arc().getSource()) || partial.getBool(e.arc().getTarget()))
                    for (int i = 0; i < all.length; i++)
                        assertFalse(all[i] != e.arc().getSource() && all[i] != e.arc().getTarget()
                            && DoubleRect.intersects(g.getNodeBounds(all[i]), new SweepInput(p, q), 1e-6), "around node " + i + ": " + route);
            }
        }
    }

    @Test
    void routedChartLayouterRoutesTheMarkedArcsOrAllWithoutMarks() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = LibraryExamples.placedNodes(g);
        Arc marked = g.createEdge(n[0], n[1]), other = g.createEdge(n[3], n[4]);
        CapacityMap marks = g.newCapacityMap();
        marks.setBool(marked, true);
        g.setAttribute(CoreLayouter.SELECTED_EDGES_KEY, marks);
        new mirira.RoutedChartLayouter().doLayout(g);
        assertEquals(g.getNodeX(n[0]) + g.getNodeWidth(n[0]), g.getEdgeRoute(marked).firstPoint().x, 1e-6, "leaves its source's border");
        assertEquals(g.getCenterX(n[3]), g.getEdgeRoute(other).firstPoint().x, 1e-6, "the unmarked arc is left as it was");
        g.removeAttribute(CoreLayouter.SELECTED_EDGES_KEY);
        new mirira.RoutedChartLayouter().doLayout(g);
        assertEquals(g.getNodeX(n[3]) + g.getNodeWidth(n[3]), g.getEdgeRoute(other).firstPoint().x, 1e-6, "without marks every arc is routed");
    }

    @Test
    void dynamicNodeLabelIsPlacedAwayFromTheNeighbours() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode(), b = g.createNode(), c = g.createNode();
        for (Node v : new Node[] {a, b, c})
            g.getNodeBox(v).setSize(40, 30);
        g.getNodeBox(b).setLocation(200, 0);
        g.getNodeBox(c).setLocation(100, 150);
        g.createEdge(a, c);
        g.createEdge(b, c);
        NodeLabel label = new NodeLabel();
        label.setStrategy(new DynamicModel(g, c));
        label.setLabelModel(new DoubleRect(0, 10, 30, 10));
        g.setElements(c, new GraphSource[] {label});
        EdgeList toPlace = new EdgeList();
        toPlace.add(label);
        new TraversalOrder().route(g, toPlace, new EdgeList());
        Rect bounds = label.getLabelBounds();
        // the neighbours lie above to the left and right: the label goes straight below the node
        assertEquals(g.getCenterX(c), bounds.getX() + bounds.getWidth() / 2, 1e-9);
        assertTrue(bounds.getY() >= 180, "below the node: " + bounds);
    }

    @Test
    void edgeRouterModuleRoutesAroundTheNodesInTheStyleItsOptionsChoose() {
        EditableValue graph = new EditableValue();
        Node a = graph.createNode(0, 0, 40, 30, "A");
        Node b = graph.createNode(100, 0, 40, 30, "B");
        Node c = graph.createNode(200, 0, 40, 30, "C");
        Arc e = graph.createDefaultEdge(a, c);
        PolylineEdgeRouter module = new PolylineEdgeRouter();
        module.getSettings().set("EDGE_ROUTING", "EDGE_ROUTING_ORTHOGONAL");
        module.runSync(graph);
        RouteQuery route = graph.getEdgeRoute(e);
        assertTrue(route.length() > 2, "the route bends around B: " + route);
        for (int k = 0; k + 1 < route.length(); k++) {
            Distance p = route.getPoint(k), q = route.getPoint(k + 1);
            assertTrue(Math.abs(p.x - q.x) < 1e-6 || Math.abs(p.y - q.y) < 1e-6, "segment " + k + ": " + route);
            assertFalse(DoubleRect.intersects(graph.getNodeBounds(b), new SweepInput(p, q), 1e-6), "through B: " + route);
        }
        module.getSettings().set("EDGE_ROUTING", "EDGE_ROUTING_OCTILINEAR");
        module.runSync(graph);
        route = graph.getEdgeRoute(e);
        boolean diagonal = false;
        for (int k = 0; k + 1 < route.length(); k++) {
            Distance p = route.getPoint(k), q = route.getPoint(k + 1);
            diagonal |= Math.abs(p.x - q.x) > 1e-6 && Math.abs(p.y - q.y) > 1e-6;
            assertFalse(DoubleRect.intersects(graph.getNodeBounds(b), new SweepInput(p, q), 1e-6), "through B: " + route);
        }
        assertTrue(diagonal, "octilinear corners: " + route);
        // only the selected edge is routed in the selected-edges scope
        Arc f = graph.createDefaultEdge(c, a);
        RouteQuery straight = graph.getEdgeRoute(f);
        graph.setSelected(e, true);
        module.getSettings().set("EDGE_ROUTING", "EDGE_ROUTING_ORTHOGONAL");
        module.getSettings().set("SCOPE", "SCOPE_SELECTED_EDGES");
        module.runSync(graph);
        assertEquals(straight.toString(), graph.getEdgeRoute(f).toString());
        for (int k = 0; k + 1 < graph.getEdgeRoute(e).length(); k++) {
            Distance p = graph.getEdgeRoute(e).getPoint(k), q = graph.getEdgeRoute(e).getPoint(k + 1);
            assertTrue(Math.abs(p.x - q.x) < 1e-6 || Math.abs(p.y - q.y) < 1e-6, "orthogonal again: " + graph.getEdgeRoute(e));
        }
    }

    /** Nodes of a few sizes, the first five joined as K5 (not planar). */
    static Node[] k5AndMore(DefaultGraph g, int count) {
        Node[] n = new Node[count];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30 + 10 * (i % 3), 20 + 6 * (i % 2));
        }
        for (int i = 0; i < 5; i++)
            for (int j = i + 1; j < 5; j++)
                g.createEdge(n[i], n[j]);
        return n;
    }

    @Test
    void orthogonalLayoutDrawsEverySegmentStraightAndKeepsNodesApart() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = k5AndMore(g, 8);
        int[][] ends = {{5, 0}, {5, 1}, {5, 2}, {5, 6}, {5, 6}, {6, 6}};
        for (int i = 0; i < ends.length; i++)
            g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        new FlipLayoutAlgorithm().doLayout(g);
        assertOrthogonalDrawing(g, n);
    }

    @Test
    void mixedLayouterDrawsANonPlanarGraphOrthogonally() {
        // the upward planarization (default mode; its crossings close cycles of K5's edges, and a
        // cycle 4 -> 5 -> 0 -> 4 comes with the input; three pairs have a second edge), then
        // direct mode
        for (boolean direct : new boolean[] {false, true}) {
            DefaultGraph g = new DefaultGraph();
            Node[] n = k5AndMore(g, 6);
            g.createEdge(n[5], n[0]);
            g.createEdge(n[5], n[1]);
            g.createEdge(n[4], n[5]);
            g.createEdge(n[0], n[1]);
            g.createEdge(n[2], n[3]);
            g.createEdge(n[4], n[5]);
            MixedLayouter layout = new MixedLayouter(new Orientation());
            layout.setDirectMode(direct);
            layout.doLayout(g);
            assertOrthogonalDrawing(g, n);
        }
    }

    @Test
    void scalingCompactorPutsEachNodeOnItsGridPointTimesTheScale() {
        DefaultGraph g = LibraryExamples.scaledGrid();
        Node[] n = new Node[g.nodeCount()];
        for (app.graph.NodeIterator c = g.nodes(); c.hasCurrent(); c.next()) {
            n[c.node().getIndex()] = c.node();
            Rect box = g.getNodeBounds(c.node());
            assertEquals(0, box.getX() % 100, 1e-6, "x of " + c.node());
            assertEquals(0, box.getY() % 100, 1e-6, "y of " + c.node());
        }
        assertOrthogonalDrawing(g, n);
    }

    /** Every segment horizontal or vertical, off the nodes but its own ends; no two nodes overlap. */
    private static void assertOrthogonalDrawing(DefaultGraph g, Node[] n) {
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next()) {
            Arc a = e.arc();
            RouteQuery route = g.getEdgeRoute(a);
            for (int k = 0; k + 1 < route.length(); k++) {
                Distance p = route.getPoint(k), q = route.getPoint(k + 1);
                assertTrue(Math.abs(p.x - q.x) < 1e-6 || Math.abs(p.y - q.y) < 1e-6, "segment " + k + " of " + a);
                for (int i = 0; i < n.length; i++)
                    if (!(k == 0 && n[i] == a.getSource()) && !(k + 2 == route.length() && n[i] == a.getTarget()))
                        assertFalse(DoubleRect.intersects(g.getNodeBounds(n[i]), new SweepInput(p, q), 1e-6),
                            a + " runs through node " + i + ": " + route);
            }
            assertTrue(DoubleRect.near(g.getNodeBounds(a.getSource()), new Rect(route.firstPoint().x, route.firstPoint().y, 0, 0), 1e-6));
            assertTrue(DoubleRect.near(g.getNodeBounds(a.getTarget()), new Rect(route.lastPoint().x, route.lastPoint().y, 0, 0), 1e-6));
        }
        for (int i = 0; i < n.length; i++)
            for (int j = 0; j < i; j++)
                assertFalse(DoubleRect.intersects(g.getNodeBounds(n[i]), g.getNodeBounds(n[j]), 0), "nodes " + j + " and " + i);
    }

    @Test
    void orthogonalLayoutDrawsAHangingCycleAsARectangle() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[7];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        // node 6 - node 0, and the cycle 0 -> 1 -> ... -> 5 -> 0 hanging at node 0
        g.createEdge(n[6], n[0]);
        for (int i = 0; i < 6; i++)
            g.createEdge(n[i], n[(i + 1) % 6]);
        FlipLayoutAlgorithm layout = new FlipLayoutAlgorithm();
        layout.setCycleStyle((byte) 1);
        layout.doLayout(g);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < 6; i++) {
            Distance c = g.getCenter(n[i]);
            minX = Math.min(minX, c.x);
            maxX = Math.max(maxX, c.x);
            minY = Math.min(minY, c.y);
            maxY = Math.max(maxY, c.y);
        }
        assertTrue(maxX - minX > 1e-6 && maxY - minY > 1e-6, "the cycle spans a rectangle");
        for (int i = 0; i < 6; i++) {
            Distance c = g.getCenter(n[i]);
            assertTrue(Math.abs(c.x - minX) < 1e-6 || Math.abs(c.x - maxX) < 1e-6 || Math.abs(c.y - minY) < 1e-6
                || Math.abs(c.y - maxY) < 1e-6, "node " + i + " lies on the rectangle");
        }
        for (ArcIterator e = g.arcs(); e.hasCurrent(); e.next()) {
            RouteQuery route = g.getEdgeRoute(e.arc());
            assertEquals(2, route.length(), "no bends: " + e.arc() + " " + route);
            Distance p = route.getPoint(0), q = route.getPoint(1);
            assertTrue(Math.abs(p.x - q.x) < 1e-6 || Math.abs(p.y - q.y) < 1e-6);
        }
        for (int i = 0; i < n.length; i++)
            for (int j = 0; j < i; j++)
                assertFalse(DoubleRect.intersects(g.getNodeBounds(n[i]), g.getNodeBounds(n[j]), 0), "nodes " + j + " and " + i);
    }
}
