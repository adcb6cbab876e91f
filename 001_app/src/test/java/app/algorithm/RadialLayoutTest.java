package app.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.graph.Arc;
import app.graph.Node;
import app.overlay.EditableValue;

class RadialLayoutTest {

    private static final int[][] ENDS = {{0, 1}, {0, 2}, {0, 3}, {1, 4}, {1, 5}, {2, 6}, {3, 7}, {3, 8}, {7, 9}, {4, 8}, {5, 6}};
    private static final int[] LAYER = {0, 1, 1, 1, 2, 2, 2, 2, 2, 3};

    private static Node[] layOut(EditableValue graph, String center, String layering, String routing) {
        Node[] n = new Node[10];
        for (int i = 0; i < n.length; i++)
            n[i] = graph.createNode(10 * i, 0, 30, 20, "N" + i);
        for (int i = 0; i < ENDS.length; i++)
            graph.createDefaultEdge(n[ENDS[i][0]], n[ENDS[i][1]]);
        RadialLayoutProvider module = new RadialLayoutProvider();
        module.getSettings().set("CENTER_STRATEGY", center);
        module.getSettings().set("LAYERING_STRATEGY", layering);
        module.getSettings().set("EDGE_ROUTING_STRATEGY", routing);
        module.runSync(graph);
        return n;
    }

    private static double distance(EditableValue g, Node a, Node b) {
        return Math.hypot(g.getCenterX(a) - g.getCenterX(b), g.getCenterY(a) - g.getCenterY(b));
    }

    @Test
    void nodesLieOnOneCircleALayerAroundTheMostCentralNodeApartFromEachOther() {
        EditableValue g = new EditableValue();
        Node[] n = layOut(g, "CENTER_CENTRAL", "LAYERING_BFS", "EDGE_ARC");
        double[] radius = new double[4];
        for (int i = 1; i < n.length; i++) {
            double r = distance(g, n[0], n[i]);
            if (radius[LAYER[i]] == 0)
                radius[LAYER[i]] = r;
            assertEquals(radius[LAYER[i]], r, 1e-6, "node " + i);
        }
        assertTrue(radius[1] > 0 && radius[2] > radius[1] && radius[3] > radius[2]);
        for (int i = 0; i < n.length; i++)
            for (int j = i + 1; j < n.length; j++)
                assertFalse(g.getNodeBounds(n[i]).intersects(g.getNodeBounds(n[j])), i + " overlaps " + j);
        // the arc 4->8 across the tree goes around outside the second circle
        Arc across = n[4].findOutEdge(n[8]);
        assertTrue(g.getEdgePath(across).length() > 2);
        for (int i = 0; i < g.getEdgePath(across).length(); i++) {
            double x = g.getEdgePath(across).getPoint(i).x - g.getCenterX(n[0]);
            double y = g.getEdgePath(across).getPoint(i).y - g.getCenterY(n[0]);
            assertTrue(Math.hypot(x, y) > radius[2] + 10);
        }
    }

    @Test
    void theSelectedNodeIsTheCentre() {
        EditableValue g = new EditableValue();
        Node[] n = new Node[3];
        for (int i = 0; i < n.length; i++)
            n[i] = g.createNode(50 * i, 0, 30, 20, "N" + i);
        g.createDefaultEdge(n[0], n[1]);
        g.createDefaultEdge(n[1], n[2]);
        g.setSelected(n[2], true);
        RadialLayoutProvider module = new RadialLayoutProvider();
        module.getSettings().set("CENTER_STRATEGY", "CENTER_SELECTED");
        module.runSync(g);
        // the centre keeps its place; the others lie around it, node 0 on the outer circle
        assertEquals(115, g.getCenterX(n[2]), 1e-9);
        assertEquals(10, g.getCenterY(n[2]), 1e-9);
        assertTrue(distance(g, n[2], n[0]) > distance(g, n[2], n[1]));
    }

    @Test
    void hierarchicalLayeringPointsEveryArcOutwardsAndBundlesRunAlongTheTree() {
        EditableValue g = new EditableValue();
        Node[] n = layOut(g, "CENTER_DIRECTED", "LAYERING_HIERARCHICAL", "EDGE_BUNDLES");
        Arc[] arcs = g.getArcArray();
        for (int i = 0; i < arcs.length; i++)
            assertTrue(distance(g, n[0], arcs[i].getTarget()) > distance(g, n[0], arcs[i].getSource()), arcs[i].toString());
        // 5->6 puts 6 on the third circle below 5, so 2->6 is bundled through the centre, 1 and 5
        Arc bundled = n[2].findOutEdge(n[6]);
        assertEquals(3, g.getEdgePath(bundled).length());
        assertTrue(Math.hypot(g.getEdgePath(bundled).getPoint(1).x - g.getCenterX(n[1]),
            g.getEdgePath(bundled).getPoint(1).y - g.getCenterY(n[1])) < 5);
    }
}
