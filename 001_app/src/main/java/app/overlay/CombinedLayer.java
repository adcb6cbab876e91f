/*
 * Paints the painter for the arc from findArc, then paints the end for the current key on top of
 * it; bounds come from computeBounds.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;

class CombinedLayer extends EditableValue implements Paintable {

    public void paint(Graphics2D hotGfx) {
	ConnectorBase dynamic = painterFor(findArc());
	dynamic.paint(hotGfx);
	endFor(getCurrentKey()).paint(hotGfx);
    }

    public Rectangle getBounds() {
        return computeBounds();
    }
}
