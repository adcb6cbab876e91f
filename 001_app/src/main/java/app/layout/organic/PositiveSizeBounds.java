/*
 * Node bounds wrapper for nodes whose group is empty. It recenters the delegate's rectangle on the
 * node's center and raises its width and height to at least 1. Non-empty groups get the delegate's
 * result unchanged.
 */
package app.layout.organic;

import java.awt.geom.Rectangle2D;

import app.graph.Bundle;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.bounds.NodeBounds;

final class PositiveSizeBounds implements NodeBounds {
    private final NodeBounds delegate;

    public PositiveSizeBounds(NodeBounds delegate) {
        this.delegate = delegate;
    }

    public Rectangle2D bounds(LayoutGraph graph, Node node, Bundle group) {
        if (group.isEmpty()) {
            Rectangle2D rect = this.delegate.bounds(graph, node, group);
            double centerX = graph.getCenterX(node);
            double centerY = graph.getCenterY(node);
            double width = Math.max((double)1.0F, rect.getWidth());
            double height = Math.max((double)1.0F, rect.getHeight());
            // Example: a 0 x 4 rect for a node centered at (10, 10) becomes the frame (9.5, 8, 1,
            // 4). The rectangle object returned by the delegate is changed in place.
            rect.setFrame(centerX - width * 0.5D, centerY - height * 0.5D, width, height);
            return rect;
        } else {
            return this.delegate.bounds(graph, node, group);
        }
    }
}
