package app.layout2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.Node;

class EdgeBendAdjusterTest {

    @Test
    void theSourceEndMovesWhereItsCalculatorPutsItTowardsTheFirstBendAndTheLabelKeepsItsBox() {
        DefaultGraph g = new DefaultGraph();
        Node s = g.createNode(), t = g.createNode();
        g.setSize(s, 20, 20);
        g.setSize(t, 20, 20);
        g.setNodeCenterXY(s, 10, 10);
        g.setNodeCenterXY(t, 110, 10);
        Arc a = g.createEdge(s, t);
        g.getEdgeLayout(a).addPoint(60, 50);
        EdgeLabel label = new EdgeLabel();
        label.setLabelModel(new DoubleRect(0, 10, 30, 10));
        RotatedSliderModel model = new RotatedSliderModel(RotatedSliderModel.CENTER_SLIDER);
        label.setLabelStrategy(model);
        label.setUserData(model.createDefaultInfo());
        g.setMembers(a, new Vertex[] {label});
        DoubleRect before = model.placeLabel(label.getLabelModel().getBounds(), g.getEdgeLayout(a), g.getNodeLayout(s), g.getNodeLayout(t), label.getUserData());
        // the end goes onto the node's box where the ray from its centre against the direction leaves it
        CapacityMap calculators = g.createCapacityMap();
        calculators.set(a, (IntersectionCalculator) (node, x, y, dx, dy) -> {
            double k = Math.min(node.getWidth() / 2 / Math.max(Math.abs(dx), 1e-9), node.getHeight() / 2 / Math.max(Math.abs(dy), 1e-9));
            return new Distance(-dx * k, -dy * k);
        });
        g.setAttribute(IntersectionCalculator.SOURCE_INTERSECTION_CALCULATOR_DPKEY, calculators);

        new EdgeBendAdjuster().doLayout(g);

        // from the bend (60, 50) to the centre (10, 10) the ray leaves the box on its right side at (20, 18)
        Distance end = g.computeSourceAnchor(a);
        assertEquals(20, end.x, 1e-9);
        assertEquals(18, end.y, 1e-9);
        assertEquals(1, g.getEdgeLayout(a).pointCount(), "the new end lies on the old end segment: no bend added");
        assertEquals(new Distance(110, 10), g.computeTargetAnchor(a), "no calculator at the target");
        DoubleRect after = model.placeLabel(label.getLabelModel().getBounds(), g.getEdgeLayout(a), g.getNodeLayout(s), g.getNodeLayout(t), label.getUserData());
        assertEquals(before.getCenter().x, after.getCenter().x, 1e-6);
        assertEquals(before.getCenter().y, after.getCenter().y, 1e-6);
    }

    @Test
    void aLineAlongXIsHorizontalAndALineAlongYIsVertical() {
        LinearSegment alongX = new LinearSegment(0, 5, 10, 0);
        LinearSegment alongY = new LinearSegment(5, 0, 0, 10);
        assertTrue(alongX.isHorizontal());
        assertFalse(alongX.isVertical());
        assertTrue(alongY.isVertical());
        assertFalse(alongY.isHorizontal());
    }
}
