/*
 * Renderer that draws nothing and ignores the Graphics2D. Each shape and connector it is asked to
 * paint is passed to the EdgeList's collect method, in the order the paint calls arrive.
 */
package io.graphml;

import java.awt.Graphics2D;

import app.graph.EdgeList;
import app.overlay.ConnectionEnd;
import app.overlay.ConnectorBase;
import app.overlay.LayerRenderer;

class OrderingRenderer extends LayerRenderer {
    private final EdgeList order;
    private final HorizontalTreeNode outer;

    OrderingRenderer(HorizontalTreeNode outer, EdgeList order) {
        this.outer = outer;
        this.order = order;
    }

    protected void paintShape(Graphics2D g, ConnectionEnd shape) {
        order.collect(shape);
    }

    protected void paintSprite(Graphics2D g, ConnectorBase arrow) {
        order.collect(arrow);
    }
}
