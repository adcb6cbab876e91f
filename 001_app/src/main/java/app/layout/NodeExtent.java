package app.layout;

import app.geom.Rect;
import app.graph.Node;
import app.layout2.GraphSource;
import app.layout2.LayoutGraph;

/**
 * How far the labels of a node reach out of its box: to the left (lower) and to the right (upper),
 * 0 where none does.
 */
public class NodeExtent {
    public final double lower;
    public final double upper;

    private NodeExtent(double lower, double upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public static NodeExtent of(LayoutGraph graph, Node node) {
        Rect box = graph.getNodeBounds(node);
        double lower = 0, upper = 0;
        GraphSource[] labels = graph.getChildNodes(node);
        for (int i = 0; labels != null && i < labels.length; i++) {
            Rect r = labels[i].getLabelBounds();
            lower = Math.max(lower, box.getX() - r.getX());
            upper = Math.max(upper, r.getX() + r.getWidth() - box.getX() - box.getWidth());
        }
        return new NodeExtent(lower, upper);
    }
}
