package app.layout.organic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.EdgeToBendConverter;
import app.layout2.DefaultGraph;
import app.layout.force.LayoutRegistry;
import app.layout.force.NodeGridFeature;
import app.layout2.organic.OrganicParameters;
import app.spatial.grid.GridCell;
import route.planner.ComponentStage;

class OrganicLayoutTest {

    @Test
    void overlapRemovalLeavesNoOverlappingNodes() {
        DefaultGraph g = new DefaultGraph();
        double[][] corner = {{0, 0}, {10, 5}, {20, 10}, {5, 25}, {60, 0}, {65, 8}, {12, 12}};
        Node[] n = new Node[corner.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(30, 20);
            g.getNodeBox(n[i]).setLocation(corner[i][0], corner[i][1]);
        }
        new ShuffleLayouter().doLayout(g);
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertFalse(g.getNodeX(n[i]) < g.getNodeX(n[j]) + 30 && g.getNodeX(n[j]) < g.getNodeX(n[i]) + 30
                    && g.getNodeY(n[i]) < g.getNodeY(n[j]) + 20 && g.getNodeY(n[j]) < g.getNodeY(n[i]) + 20, i + " overlaps " + j);
    }

    @Test
    void spectralLayoutScalesToThePreferredEdgeLength() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[8];
        for (int i = 0; i < n.length; i++)
            n[i] = g.createNode();
        for (int i = 0; i < n.length; i++)
            g.createEdge(n[i], n[(i + 1) % n.length]);
        StressLayout layout = new StressLayout();
        layout.setEdgeLength(50);
        layout.doLayout(g);
        double sum = 0;
        for (int i = 0; i < n.length; i++)
            sum += Math.hypot(g.getCenterX(n[i]) - g.getCenterX(n[(i + 1) % n.length]),
                g.getCenterY(n[i]) - g.getCenterY(n[(i + 1) % n.length]));
        assertEquals(50, sum / n.length, 1e-6);
        assertTrue(Math.abs(g.getCenterX(n[0]) - g.getCenterX(n[4])) + Math.abs(g.getCenterY(n[0]) - g.getCenterY(n[4])) > 50);
    }

    @Test
    void spectralLayoutGivesASingleNodeNumericCoordinates() {
        DefaultGraph g = new DefaultGraph();
        Node a = g.createNode();
        new StressLayout().doLayout(g);
        assertFalse(Double.isNaN(g.getCenterX(a)) || Double.isNaN(g.getCenterY(a)));
    }

    @Test
    void spectralLayoutPutsAStarsHubAmidItsLeaves() {
        // the hub's arcs run out to the leaves: each leaf's one neighbour is read from its in-arcs
        DefaultGraph g = new DefaultGraph();
        Node hub = g.createNode();
        double x = 0, y = 0;
        Node[] leaf = new Node[5];
        for (int i = 0; i < leaf.length; i++)
            g.createEdge(hub, leaf[i] = g.createNode());
        new StressLayout().doLayout(g);
        for (int i = 0; i < leaf.length; i++) {
            x += g.getCenterX(leaf[i]) / leaf.length;
            y += g.getCenterY(leaf[i]) / leaf.length;
        }
        assertEquals(x, g.getCenterX(hub), 1);
        assertEquals(y, g.getCenterY(hub), 1);
    }

    @Test
    void spectralLayoutTakesAPathsFiedlerVectorAsItsFirstCoordinate() {
        // the Laplacian of the path 0-1-2-3-4 (arcs either way) holds -1 for each arc; the eigenvector
        // of its second eigenvalue is cos((2k + 1) pi / 10) along the path, the golden ratio 0.618
        // between the second node and the first
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[5];
        for (int i = 0; i < n.length; i++)
            n[i] = g.createNode();
        g.createEdge(n[0], n[1]);
        g.createEdge(n[2], n[1]);
        g.createEdge(n[2], n[3]);
        g.createEdge(n[4], n[3]);
        new StressLayout().doLayout(g);
        assertEquals(0.618, g.getCenterX(n[1]) / g.getCenterX(n[0]), 0.01);
        assertEquals(-1, g.getCenterX(n[4]) / g.getCenterX(n[0]), 0.01);
    }

    @Test
    void gripGivesArcsThePreferredLengthWithoutOverlappingNodes() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[25];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(20, 20);
        }
        for (int r = 0; r < 5; r++)
            for (int c = 0; c < 5; c++) {
                if (c < 4)
                    g.createEdge(n[5 * r + c], n[5 * r + c + 1]);
                if (r < 4)
                    g.createEdge(n[5 * r + c], n[5 * r + c + 5]);
            }
        OrganicParameters grip = new OrganicParameters();
        grip.setPreferredEdgeLength(50);
        grip.doLayout(g);
        for (app.graph.ArcIterator c = g.edges(); c.hasCurrent(); c.next()) {
            double d = Math.hypot(g.getCenterX(c.edge().getSource()) - g.getCenterX(c.edge().getTarget()),
                g.getCenterY(c.edge().getSource()) - g.getCenterY(c.edge().getTarget()));
            assertEquals(50, d, 10);
        }
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertTrue(Math.abs(g.getNodeX(n[i]) - g.getNodeX(n[j])) >= 20 || Math.abs(g.getNodeY(n[i]) - g.getNodeY(n[j])) >= 20);
    }

    @Test
    void bendsOfAnEdgeArePlacedAsNodesAndGivenBack() {
        DefaultGraph g = new DefaultGraph();
        Arc chord = OrganicExample.bentChord(g);
        Node[] n = g.getNodeArray();
        OrganicParameters grip = new OrganicParameters();
        grip.setPreferredEdgeLength(50);
        new EdgeToBendConverter(grip).doLayout(g);
        assertEquals(6, g.nodeCount());
        assertEquals(7, g.edgeCount());
        assertTrue(chord.getGraph() == g && chord.getSource() == n[0] && chord.getTarget() == n[3]);
        assertEquals(2, g.getEdgePoints(chord).size());
        Distance p = g.getEdgePoints(chord).getPoint(0), q = g.getEdgePoints(chord).getPoint(1);
        assertTrue(Math.hypot(p.x - q.x, p.y - q.y) > 10, "the bend nodes were pushed apart: " + p + " " + q);
        for (int i = 0; i < n.length; i++)
            for (Distance d : new Distance[] {p, q})
                assertFalse(g.getNodeBounds(n[i]).contains(d.x, d.y), "bend " + d + " in node " + i);
    }

    @Test
    void forceDirectedLayoutUnfoldsAGridWithEvenEdges() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[9];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(20, 20);
            g.getNodeBox(n[i]).setLocation((i * 37) % 11, (i * 53) % 13);
        }
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) {
                if (c < 2)
                    g.createEdge(n[3 * r + c], n[3 * r + c + 1]);
                if (r < 2)
                    g.createEdge(n[3 * r + c], n[3 * r + c + 3]);
            }
        new LayoutRegistry().doLayout(g);
        double min = Double.MAX_VALUE, max = 0;
        for (app.graph.ArcIterator c = g.edges(); c.hasCurrent(); c.next()) {
            double d = Math.hypot(g.getCenterX(c.edge().getSource()) - g.getCenterX(c.edge().getTarget()),
                g.getCenterY(c.edge().getSource()) - g.getCenterY(c.edge().getTarget()));
            min = Math.min(min, d);
            max = Math.max(max, d);
        }
        assertTrue(max < 1.5 * min, min + " .. " + max);
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertTrue(Math.hypot(g.getCenterX(n[i]) - g.getCenterX(n[j]), g.getCenterY(n[i]) - g.getCenterY(n[j])) >= 0.9 * min);
    }

    @Test
    void forceDirectedLayoutKeepsARingApartInThePlane() {
        // the random force pushes in depth too; moved there, nodes of a folded ring came to lie on each other
        DefaultGraph g = OrganicExample.caged();
        Node[] n = g.getNodeArray();
        for (int i = 6; i < n.length; i++)
            g.removeNode(n[i]);
        new LayoutRegistry().doLayout(g);
        for (int i = 0; i < 6; i++)
            for (int j = i + 1; j < 6; j++)
                assertTrue(Math.hypot(g.getCenterX(n[i]) - g.getCenterX(n[j]), g.getCenterY(n[i]) - g.getCenterY(n[j])) >= 20, i + " on " + j);
    }

    @Test
    void forceDirectedLayoutKeepsEachMovedNodeOnceInTheNodeGrid() {
        DefaultGraph g = OrganicExample.caged();
        LayoutRegistry layout = new LayoutRegistry();
        int[] filed = new int[1];
        layout.addPostStep((context, model) -> {
            for (GridCell[] row : NodeGridFeature.gridOfGraph(model.getLayoutGraph()).getCells())
                for (GridCell cell : row)
                    filed[0] += cell == null ? 0 : cell.getNodeCount();
        });
        layout.addConfigurator(new NodeGridFeature());
        layout.doLayout(g);
        assertEquals(g.nodeCount(), filed[0]);
    }

    @Test
    void organicLayoutKeepsTheNodesApartInsideTheCage() {
        DefaultGraph g = OrganicExample.caged();
        OrganicLayout layout = new OrganicLayout();
        layout.setEllipticalCage(0, 0, 500, 400);
        layout.doLayout(g);
        Node[] n = g.getNodeArray();
        assertEquals(10, n.length);
        for (int i = 0; i < n.length; i++) {
            double dx = (g.getCenterX(n[i]) - 250) / 250, dy = (g.getCenterY(n[i]) - 200) / 200;
            assertTrue(dx * dx + dy * dy <= 1.0001, "node " + i + " outside the ellipse");
            for (int j = i + 1; j < n.length; j++)
                assertTrue(Math.hypot(g.getCenterX(n[i]) - g.getCenterX(n[j]), g.getCenterY(n[i]) - g.getCenterY(n[j])) >= 20, i + " on " + j);
        }
    }
    @Test
    void gripPacksItsComponentsIntoRows() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[16];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(20, 20);
        }
        // eight components of two nodes each
        for (int i = 0; i < n.length; i += 2)
            g.createEdge(n[i], n[i + 1]);
        OrganicParameters grip = new OrganicParameters();
        grip.setDeterministic(true);
        ((ComponentStage) grip.getComponentStage()).setStyle(ComponentStage.STYLE_PACKED);
        grip.doLayout(g);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < n.length; i++) {
            minX = Math.min(minX, g.getNodeX(n[i]));
            maxX = Math.max(maxX, g.getNodeX(n[i]) + 20);
            minY = Math.min(minY, g.getNodeY(n[i]));
            maxY = Math.max(maxY, g.getNodeY(n[i]) + 20);
        }
        // packed: more than one row, the drawing not much wider than high
        assertTrue(maxY - minY > 40, "one row only");
        assertTrue((maxX - minX) < 4 * (maxY - minY), (maxX - minX) + " x " + (maxY - minY));
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertFalse(Math.abs(g.getNodeX(n[i]) - g.getNodeX(n[j])) < 20 && Math.abs(g.getNodeY(n[i]) - g.getNodeY(n[j])) < 20,
                    i + " overlaps " + j);
    }
}
