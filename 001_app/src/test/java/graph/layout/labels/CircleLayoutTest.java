package graph.layout.labels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

import app.graph.Node;
import app.layout2.DefaultGraph;

class CircleLayoutTest {

    @Test
    void nodesGoOntoOneCircleInTheOrderOfTheirAnglesEquallyApart() {
        DefaultGraph g = CircleExample.scattered();
        Node[] n = g.getNodeArray();
        Integer[] before = byAngle(g, n);
        CircularLayoutAlgorithm circle = new CircularLayoutAlgorithm();
        circle.doLayout(g);
        assertEquals(Math.hypot(100, 10), circle.getRadius(), 1e-9, "the farthest node gives the radius");
        for (int i = 0; i < n.length; i++)
            assertEquals(circle.getRadius(), Math.hypot(g.getCenterX(n[i]), g.getCenterY(n[i])), 1e-6);
        Integer[] after = byAngle(g, n);
        int shift = Arrays.asList(after).indexOf(before[0]);
        for (int i = 0; i < n.length; i++) {
            assertEquals(before[i], after[(i + shift) % n.length], "the cyclic order is kept");
            double step = angle(g, n[after[(i + 1) % n.length]]) - angle(g, n[after[i]]);
            assertEquals(60, (step + 360) % 360, 1e-6);
        }
    }

    private static Integer[] byAngle(DefaultGraph g, Node[] n) {
        Integer[] order = {0, 1, 2, 3, 4, 5};
        Arrays.sort(order, Comparator.comparingDouble(i -> angle(g, n[i])));
        return order;
    }

    private static double angle(DefaultGraph g, Node n) {
        return Math.toDegrees(Math.atan2(g.getCenterY(n), g.getCenterX(n)));
    }
}
