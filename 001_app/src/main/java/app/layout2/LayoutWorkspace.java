package app.layout2;

import app.graph.EdgeList;
import java.awt.geom.Rectangle2D;

/**
 * Scratch state for one layout pass; emptyBounds has negative size, so it reads as an empty
 * rectangle.
 */
final class LayoutWorkspace {
    double size;
    double offset;
    double scale;
    int mode;
    /**
     * The x at which the row ends: the sweep position where the next row was started.
     */
    double position;
    final EdgeList nodeLabels = new EdgeList();
    final EdgeList edgeLabels = new EdgeList();
    final EdgeList candidates = new EdgeList();
    final Rectangle2D.Double emptyBounds = new Rectangle2D.Double(0.0, 0.0, -1.0, -1.0);
    EdgeList pending;

    public LayoutWorkspace(double size) {
        this.size = size;
    }
}
