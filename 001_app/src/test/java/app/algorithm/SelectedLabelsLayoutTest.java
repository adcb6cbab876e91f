package app.algorithm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.graph.Arc;
import app.layout2.CoreLayouter;
import app.layout2.DefaultGraph;
import app.layout2.EdgeLabel;
import app.layout2.LayoutGraph;

class SelectedLabelsLayoutTest {

    @Test
    void onlyTheArcsAtSelectedNodesAreRoutedAndLabelledAfterTheCoreRanWithoutThem() {
        DefaultGraph g = SelectedLabelsExample.graph();
        Arc[] arcs = g.getArcArray();
        int[] arcsSeenByCore = {-1};
        SelectedLabelsLayout layout = new SelectedLabelsLayout();
        layout.setCoreLayouter(new CoreLayouter() {
            public boolean canLayout(LayoutGraph graph) {
                return true;
            }

            public void doLayout(LayoutGraph graph) {
                arcsSeenByCore[0] = graph.arcCount();
            }
        });
        layout.doLayout(g);
        assertEquals(2, arcsSeenByCore[0]);
        assertEquals(3, g.arcCount());
        for (int i = 0; i < arcs.length; i++) {
            RouteQuery route = g.getEdgeRoute(arcs[i]);
            Rect label = ((EdgeLabel) g.getEdgeArray(arcs[i])[0]).getLabelBounds();
            if (arcs[i].getSource().getIndex() != 0) {
                assertEquals(2, route.size(), "unselected arc " + i + " stays straight");
                // its label is not placed: it stays at its model's default, the middle of the arc
                Distance p = route.getPoint(0), q = route.getPoint(1);
                double t = (((label.getX() + label.getWidth() / 2) - p.x) * (q.x - p.x) + ((label.getY() + label.getHeight() / 2) - p.y) * (q.y - p.y))
                    / ((q.x - p.x) * (q.x - p.x) + (q.y - p.y) * (q.y - p.y));
                assertEquals(0.5, t, 1e-9, "unselected arc " + i + "'s label");
                continue;
            }
            assertTrue(route.size() > 2, "the arc at the selected node is routed around node 2");
            for (int k = 1; k < route.size(); k++) {
                Distance p = route.getPoint(k - 1), q = route.getPoint(k);
                assertTrue(p.x == q.x || p.y == q.y, "orthogonal segment " + p + " " + q);
            }
            assertEquals("X: 40.0 Y: 3.0 W: 30.0 H: 10.0", String.valueOf(label), "the label placed above the routed arc's first segment");
        }
    }
}
