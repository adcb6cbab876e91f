package app.layout.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Line2D;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.graph.Node;
import app.layout2.DefaultGraph;

class BackboneSearchTest {

    /** Two rows of nodes: the best bus segment runs along the channel between them; none crosses a node. */
    @Test
    void backboneRunsThroughTheFreeChannelsAndCrossesNoNode() {
        DefaultGraph g = BackboneExample.rows();
        Node[] n = g.getNodeArray();
        List boxes = BackboneExample.search(g);
        NodeBox best = (NodeBox) boxes.get(0);
        assertTrue(best.isHorizontal());
        assertEquals(90, best.getSegment().getStartY(), 1e-9, "midway between the rows, 30 and 150");
        assertTrue(best.getSegment().getStartX() <= 0 && best.getSegment().getEndX() >= 240, "across all columns");
        int horizontal = 0;
        for (int i = 0; i < boxes.size(); i++) {
            RouteSegment s = ((NodeBox) boxes.get(i)).getSegment();
            horizontal += ((NodeBox) boxes.get(i)).isHorizontal() ? 1 : 0;
            for (int j = 0; j < n.length; j++)
                assertFalse(new Line2D.Double(s.getStartX(), s.getStartY(), s.getEndX(), s.getEndY())
                    .intersects(g.getX(n[j]), g.getY(n[j]), 40, 30), "segment " + i + " crosses node " + j);
        }
        assertTrue(horizontal <= 2 && boxes.size() - horizontal <= 2, "at most two segments a direction");
    }
}
