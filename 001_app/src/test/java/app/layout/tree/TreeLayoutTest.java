package app.layout.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.config.IntMaps;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.GraphSource;
import app.layout2.LayoutKeys;
import app.layout2.NodeLabel;

class TreeLayoutTest {

    @Test
    void horizontalVerticalTreePutsParentsAboveTheirChildren() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[7];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        int[][] arcs = {{0, 1}, {0, 2}, {1, 3}, {1, 4}, {2, 5}, {6, 2}};
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        new HvTreeLayouter().doLayout(g);
        for (ArcIterator c = g.edges(); c.hasCurrent(); c.next()) {
            Arc a = c.edge();
            Node parent = a.getTarget() == n[6] || a.getSource() == n[6] ? a.getTarget() : a.getSource();
            Node child = a.opposite(parent);
            assertTrue(g.getNodeY(parent) + g.getNodeHeight(parent) <= g.getNodeY(child), "arc " + a);
        }
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertTrue(g.getNodeBounds(n[i]).getX() + 30 <= g.getNodeX(n[j]) || g.getNodeX(n[j]) + 30 <= g.getNodeX(n[i])
                    || g.getNodeY(n[i]) + 20 <= g.getNodeY(n[j]) || g.getNodeY(n[j]) + 20 <= g.getNodeY(n[i]), i + " overlaps " + j);
    }

    @Test
    void horizontalVerticalTreeLaysOutSubtreesWithoutAMarkHorizontally() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[5];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        int[][] arcs = {{0, 1}, {0, 2}, {1, 3}, {1, 4}};
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        // only node 1 is marked; the root and the leaves have no mark
        IntMap orientation = IntMaps.newMap();
        orientation.set(n[1], HvTreeLayouter.VERTICAL_SUBTREE_VALUE);
        g.setAttribute(HvTreeLayouter.SUBTREE_ORIENTATION_KEY, orientation);
        new HvTreeLayouter().doLayout(g);
        // the root's children side by side below it, node 1's children one below the other
        assertTrue(g.getNodeY(n[0]) + 20 <= g.getNodeY(n[1]));
        assertEquals(g.getNodeY(n[1]), g.getNodeY(n[2]), 1e-9);
        assertTrue(g.getNodeX(n[1]) + 30 <= g.getNodeX(n[2]));
        assertTrue(g.getNodeY(n[3]) + 20 <= g.getNodeY(n[4]));
    }

    @Test
    void horizontalVerticalTreeLaysOutAnEmptyGraphAsNothing() {
        DefaultGraph g = new DefaultGraph();
        HvTreeLayouter layouter = new HvTreeLayouter();
        assertTrue(layouter.canLayout(g));
        layouter.doLayout(g);
        assertEquals(0, g.nodeCount());
    }

    @Test
    void contourTreeLayoutCentresParentsAboveTheirChildrenWithoutOverlaps() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[8];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        int[][] arcs = {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {1, 5}, {3, 6}, {3, 7}};
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        new LevelBandTreeLayout().doLayout(g);
        for (int i = 0; i < arcs.length; i++)
            assertTrue(g.getNodeY(n[arcs[i][0]]) + 20 <= g.getNodeY(n[arcs[i][1]]));
        assertEquals(g.getCenterX(n[1]), (g.getCenterX(n[4]) + g.getCenterX(n[5])) / 2, 1e-9);
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertTrue(g.getNodeY(n[i]) != g.getNodeY(n[j]) || Math.abs(g.getNodeX(n[i]) - g.getNodeX(n[j])) >= 30 + 20);
    }

    @Test
    void genericTreeLayoutPlacesEachSubtreeByTheStrategyOfItsRoot() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[9];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        int[][] arcs = {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {1, 5}, {1, 6}, {1, 7}, {3, 8}};
        IntMap groups = IntMaps.newMap();
        for (int i = 0; i < arcs.length; i++)
            groups.set(g.createEdge(n[arcs[i][0]], n[arcs[i][1]]), arcs[i][1] == 3 ? "b" : "a");
        IntMap strategies = IntMaps.newMap();
        strategies.set(n[0], new DelegatingPlacer(new SubtreeNodePlacer(), new SubtreeNodePlacer()));
        strategies.set(n[1], new SimpleTreeNodePlacer(true, 2.0, SimpleTreeNodePlacer.ALIGN_LEFT, 20, 20));
        g.setAttribute(BaseTreeLayouter.DATA_MAP_KEY, strategies);
        g.setAttribute(LayoutKeys.SOURCE_GROUP_KEY, groups);
        new BaseTreeLayouter().doLayout(g);

        // the bundling nodes are gone again, the parents stand above their children
        assertEquals(9, g.nodeCount());
        for (int i = 0; i < arcs.length; i++)
            assertTrue(g.getNodeY(n[arcs[i][0]]) + 20 <= g.getNodeY(n[arcs[i][1]]), "arc " + i);
        // node 1 packs its four children into two rows of two, right of and below itself
        assertEquals(g.getNodeY(n[4]), g.getNodeY(n[5]), 1e-9);
        assertEquals(g.getNodeY(n[6]), g.getNodeY(n[7]), 1e-9);
        assertTrue(g.getNodeY(n[6]) > g.getNodeY(n[4]));
        assertTrue(g.getNodeX(n[4]) > g.getNodeX(n[1]));
        // the arcs of group a leave the root together, through the same first bends
        Arc to1 = n[1].getFirstIn(), to2 = n[2].getFirstIn();
        assertEquals(g.getEdgePath(to1).getPoint(0), g.getEdgePath(to2).getPoint(0));
        assertEquals(g.getEdgePath(to1).getPoint(1), g.getEdgePath(to2).getPoint(1));
        // every arc ends on its child's box and no two boxes overlap
        for (ArcIterator c = g.edges(); c.hasCurrent(); c.next()) {
            Node child = c.edge().getTarget();
            assertEquals(g.getNodeY(child), g.computeTargetAnchor(c.edge()).getY(), 1e-9);
        }
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertTrue(!g.getNodeBounds(n[i]).intersects(g.getNodeBounds(n[j])), i + " overlaps " + j);
    }

    @Test
    void treeReductionLaysOutASpanningTreeAndDrawsTheOtherArcsStraight() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[6];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        // a cycle 0 -> 2 -> 3 -> 0, a second way into 3 and a self-loop
        int[][] ends = {{0, 1}, {0, 2}, {1, 3}, {2, 3}, {3, 0}, {2, 4}, {4, 5}, {5, 5}};
        Arc[] arcs = new Arc[ends.length];
        for (int i = 0; i < ends.length; i++)
            arcs[i] = g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        new TreeReductionStage(new BaseTreeLayouter()).doLayout(g);

        assertEquals(6, g.nodeCount());
        assertEquals(8, g.edgeCount());
        // the spanning tree 0 -> 1, 2; 1 -> 3; 2 -> 4 -> 5 from the top down
        int[] tree = {0, 1, 2, 5, 6};
        for (int k = 0; k < tree.length; k++) {
            Arc a = arcs[tree[k]];
            assertTrue(g.getNodeY(a.getSource()) + 20 <= g.getNodeY(a.getTarget()), "tree arc " + tree[k]);
        }
        // the arcs left out run straight between the centres
        int[] others = {3, 4};
        for (int k = 0; k < others.length; k++)
            assertEquals(0, g.getEdgePath(arcs[others[k]]).getPoints().size());
        assertEquals(g.getCenter(n[2]), g.computeSourceAnchor(arcs[3]));
    }

    @Test
    void parentsOfANodeWithSeveralParentsStandSideBySideAboveIt() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[6];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        // 0 and 1 are both parents of 2; 5 is the parent of 0
        int[][] ends = {{0, 2}, {1, 2}, {2, 3}, {2, 4}, {5, 0}};
        Arc[] arcs = new Arc[ends.length];
        for (int i = 0; i < ends.length; i++)
            arcs[i] = g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        BaseTreeLayouter layouter = new BaseTreeLayouter();
        layouter.setMultiParentAllowed(true);
        layouter.doLayout(g);

        assertEquals(g.getNodeY(n[0]), g.getNodeY(n[1]), 1e-9);
        // the minimum node distance of the group apart, and centered over their common child
        assertEquals(15, g.getNodeX(n[1]) - g.getNodeX(n[0]) - 30, 1e-9);
        assertEquals(g.getCenterX(n[2]), (g.getNodeX(n[0]) + g.getNodeX(n[1]) + 30) / 2, 1e-9);
        assertTrue(g.getNodeY(n[0]) + 20 <= g.getNodeY(n[2]));
        // both parents' arcs end on top of the child
        assertEquals(g.getNodeY(n[2]), g.computeTargetAnchor(arcs[0]).getY(), 1e-9);
        assertEquals(g.getNodeY(n[2]), g.computeTargetAnchor(arcs[1]).getY(), 1e-9);
        assertEquals(6, g.nodeCount());
    }

    @Test
    void layeredLeftRightAndDelegatingStrategiesPlaceTheirChildrenAsTheyPromise() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[9];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20 + 10 * (i % 2));
        }
        int[][] arcs = {{0, 1}, {0, 2}, {1, 3}, {1, 4}, {2, 5}, {2, 6}, {3, 7}, {6, 8}};
        for (int i = 0; i < arcs.length; i++)
            g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
        // layered: nodes of one depth share their line although their heights differ
        BaseTreeLayouter layouter = new BaseTreeLayouter();
        layouter.setStrategy(new Mapping());
        layouter.doLayout(g);
        assertEquals(g.getCenterY(n[3]), g.getCenterY(n[6]), 1e-9);
        assertEquals(g.getCenterY(n[7]), g.getCenterY(n[8]), 1e-9);
        assertTrue(g.getNodeY(n[1]) + 30 <= g.getNodeY(n[3]));

        // left-right: the children of the root alternate around the bus below it, the last below
        LeftRightPlacer leftRight = new LeftRightPlacer();
        layouter.setStrategy(leftRight);
        layouter.doLayout(g);
        assertTrue(g.getNodeX(n[1]) + 30 <= g.getCenterX(n[0]));
        assertTrue(g.getCenterX(n[0]) <= g.getNodeX(n[4]) || g.getNodeY(n[4]) > g.getNodeY(n[3]));
        assertTrue(g.getNodeY(n[2]) > g.getNodeY(n[1]));

        // delegating: the first half of the root's children on one side, the second on the other
        IntMap strategies = IntMaps.newMap();
        Mapping right = new Mapping(Matrix2D.ROTATE_270, "right"), left = new Mapping(Matrix2D.ROTATE_90, "left");
        strategies.set(n[0], new SubtreeLayout(Matrix2D.IDENTITY, right, left));
        for (int i = 1; i < n.length; i++)
            strategies.set(n[i], i == 1 || i == 3 || i == 4 || i == 7 ? right : left);
        g.setAttribute(BaseTreeLayouter.DATA_MAP_KEY, strategies);
        layouter.doLayout(g);
        assertTrue(g.getNodeX(n[1]) >= g.getNodeX(n[0]) + 30);
        assertTrue(g.getNodeX(n[2]) + 30 <= g.getNodeX(n[0]));
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertTrue(!g.getNodeBounds(n[i]).intersects(g.getNodeBounds(n[j])), i + " overlaps " + j);
    }
    @Test
    void arcsLeftOutWithAnActiveCostAreBundled() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[9];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
        }
        // a root with six children, two of them with a child; the last child's arcs to both are left out
        int[][] ends = {{0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6}, {1, 7}, {2, 8}, {6, 7}, {6, 8}};
        Arc[] arcs = new Arc[ends.length];
        for (int i = 0; i < ends.length; i++)
            arcs[i] = g.createEdge(n[ends[i][0]], n[ends[i][1]]);
        TreeReductionStage stage = new TreeReductionStage(new BaseTreeLayouter());
        stage.getDefaultSettings().setDefaultCost(new app.layout2.EdgeCost(true));
        stage.doLayout(g);
        app.geom.RouteQuery a = g.getEdgePath(arcs[8]);
        app.geom.RouteQuery b = g.getEdgePath(arcs[9]);
        assertTrue(a.length() > 0 && b.length() > 0);
        // their middles, 30 apart when straight, run together
        app.geom.Distance middle = a.getPoint(a.length() / 2);
        double nearest = Double.MAX_VALUE;
        for (int k = 0; k < b.length(); k++)
            nearest = Math.min(nearest, Math.hypot(b.getPoint(k).x - middle.x, b.getPoint(k).y - middle.y));
        assertTrue(nearest < 10, "nearest " + nearest);
    }

    @Test
    void labelsStayBesideTheirNodesClearOfTheOtherNodes() {
        // labeling on: each label is put right of its node; off: it keeps the place it was given
        // (here 5 right of the node, 4 down)
        for (int labeling = 0; labeling < 2; labeling++) {
            DefaultGraph g = new DefaultGraph();
            Node[] n = new Node[5];
            for (int i = 0; i < n.length; i++) {
                n[i] = g.createNode();
                g.getNodeBox(n[i]).setSize(30, 20);
                NodeLabel label = new NodeLabel();
                label.setLabelModel(new DoubleRect(35, 16, 40, 12));
                g.setElements(n[i], new GraphSource[] {label});
            }
            int[][] arcs = {{0, 1}, {0, 2}, {1, 3}, {1, 4}};
            for (int i = 0; i < arcs.length; i++)
                g.createEdge(n[arcs[i][0]], n[arcs[i][1]]);
            new LayoutPlan(labeling == 1).doLayout(g);

            for (int i = 0; i < arcs.length; i++)
                assertTrue(g.getNodeY(n[arcs[i][0]]) + 20 <= g.getNodeY(n[arcs[i][1]]), "arc " + i);
            Rect[] boxes = new Rect[2 * n.length];
            for (int i = 0; i < n.length; i++) {
                Rect label = g.getChildNodes(n[i])[0].getLabelBounds();
                // labeling: right of its node with a gap of 2, centered on it
                assertEquals(g.getNodeX(n[i]) + (labeling == 1 ? 32 : 35), label.getX(), 1e-9);
                assertEquals(g.getNodeY(n[i]) + 4, label.getY(), 1e-9);
                boxes[2 * i] = new Rect(g.getNodeX(n[i]), g.getNodeY(n[i]), 30, 20);
                boxes[2 * i + 1] = label;
            }
            for (int i = 0; i < boxes.length; i++)
                for (int j = i + 1; j < boxes.length; j++)
                    assertTrue(boxes[i].getX() + boxes[i].getWidth() <= boxes[j].getX() || boxes[j].getX() + boxes[j].getWidth() <= boxes[i].getX()
                        || boxes[i].getY() + boxes[i].getHeight() <= boxes[j].getY() || boxes[j].getY() + boxes[j].getHeight() <= boxes[i].getY(),
                        labeling + ": " + i + " overlaps " + j);
        }
    }
}
