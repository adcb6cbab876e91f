package app.layout.organic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.graph.Node;
import app.layout2.DefaultGraph;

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
}
