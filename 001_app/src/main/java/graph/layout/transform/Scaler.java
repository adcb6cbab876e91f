package graph.layout.transform;

import java.awt.geom.Rectangle2D;

import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.transform.TransformSettings;

/**
 * Scales the drawing by a factor: about the origin, or, while centered (the default), about the
 * centre of the nodes' bounds, which then stays where it was.
 */
public class Scaler extends TransformSettings {
    private boolean centered = true;

    public Scaler() {
        setOperation(SCALE);
    }

    public void setScale(double scale) {
        setScaleFactor(scale);
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void apply(LayoutGraph graph) {
        Rectangle2D before = LayoutUtil.boundsOf(graph, graph.nodes());
        doLayout(graph);
        if (!centered || graph.nodeCount() == 0)
            return;
        Rectangle2D after = LayoutUtil.boundsOf(graph, graph.nodes());
        double dx = before.getCenterX() - after.getCenterX();
        double dy = before.getCenterY() - after.getCenterY();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            graph.moveNode(it.node(), dx, dy);
    }
}
