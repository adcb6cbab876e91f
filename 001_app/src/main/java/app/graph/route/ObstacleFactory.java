package app.graph.route;

import app.geom.DoubleRect;
import app.geom.Rect;
import app.layout2.EdgeCostModel;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.Vertex;

/**
 * The boxes the chain placement keeps labels off.
 */
class ObstacleFactory {
    private ObstacleFactory() {
    }

    /**
     * An edge label's box where its model places it on the edge's path between its nodes (its own
     * box when it has no model), grown by the margin on every side.
     */
    static Rect boundsOf(Vertex label, Polyline path, NodeLayout source, NodeLayout target, double margin) {
        Rect box = label.getLabelBounds();
        EdgeCostModel model = label.getLabelStrategy();
        DoubleRect current = label.getLabelModel();
        if (model != null && current != null) {
            Object parameter = model.computePolarData(current, path, source, target);
            box = model.placeLabel(current.getBounds(), path, source, target, parameter).toRect();
        }
        return new Rect(box.getX() - margin, box.getY() - margin, box.getWidth() + 2 * margin, box.getHeight() + 2 * margin);
    }
}
