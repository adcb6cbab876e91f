/*
 * Paints and measures one ConnectionEnd through the renderer it gets from the host. Until setNode
 * supplies a node, painting does nothing.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;

final class BoundsPainter implements Drawable {

    private final RendererHost host;
    private ConnectionEnd node;

    BoundsPainter(final RendererHost host) {
        this.host = host;
    }

    public Rectangle getBounds() {
        if (node == null) {
            // A negative width and height make java.awt.Rectangle report itself empty, so no area
            // is marked for repaint.
            return new Rectangle(0, 0, -1, -1);
        }
        return RendererHost.getRenderer(host).measure(node);
    }

    public void paint(final Graphics2D g) {
        if (node != null) {
            RendererHost.getRenderer(host).paint(g, node);
        }
    }

    void setNode(final ConnectionEnd node) {
        this.node = node;
    }
}
