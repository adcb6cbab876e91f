/*
 * Paints only the realizer of the first edge, or nothing when firstEdge returns null; bounds come
 * straight from computeBounds.
 */
package app.overlay;

import app.graph.Arc;
import java.awt.Graphics2D;
import java.awt.Rectangle;

final class DiagramLayer extends EditableValue implements Paintable {

    public void paint(Graphics2D g2d) {
        Arc w = firstEdge();
        if (w != null) {
	    ConnectorBase renderer = getRealizer(w);
            renderer.paint(g2d);
        }
    }

    public Rectangle getBounds() {
        return computeBounds();
    }
}
