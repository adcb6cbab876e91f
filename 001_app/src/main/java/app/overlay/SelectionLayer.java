/*
 * Paints the painter for the arc from findArc on every call, then, only while the canvas is
 * editing, paints a hovered connection end. getBounds widens computeBounds by both hover
 * candidates whenever the canvas is editing, so the area it returns can exceed what paint draws.
 */
package app.overlay;

import app.geom.Rect;
import java.awt.Graphics2D;
import java.awt.Rectangle;

class SelectionLayer extends EditableValue implements Paintable {

    SelectionLayer(GraphCanvas canvas) {
        this.canvas = canvas;
    }

    public void paint(Graphics2D hotGfx) {

        // perform dynamic overlay
	ConnectorBase dynamic = painterFor(findArc());
	dynamic.paint(hotGfx);
	boolean flag = ConnectionEnd.flag;
        // perform interactive overlay
	if (!GraphCanvas.isEditing(canvas)) {
            // no edit state switched on
	    return;
	}
	// With ConnectionEnd.flag false, painting a shown hover end returns here, so the hover-key end
	// is drawn only when that case does not apply.
	if ((canvas.isOverlayShown()) && GraphCanvas.getHoverEnd(canvas) != null) {
            // draw the hovered end while the overlay is shown
	    canvas.paintEnd(hotGfx, GraphCanvas.getHoverEnd(canvas));
	    if (!flag) {
		return;
	    }
	}
	if (GraphCanvas.getHoverKey(canvas) != null) {
            // draw the end for the hover key
	    ConnectionEnd ce = canvas.getViewport().findEnd(GraphCanvas.getHoverKey(
                    canvas));
            // paint ce
	    canvas.paintEnd(hotGfx, ce);
        }
    }

    public Rectangle getBounds() {
        Rectangle computeBounds;
        computeBounds = computeBounds();
	if (GraphCanvas.isEditing(canvas)) {
	    if (GraphCanvas.getHoverKey(canvas) != null) {
		ConnectionEnd ce = canvas.getViewport().findEnd(
			GraphCanvas.getHoverKey(canvas));
		computeBounds = computeBounds.union(canvas.boundsOf(ce).getBounds()).getBounds();
	    }
	    if (canvas.isOverlayShown()) {
		if (GraphCanvas.getHoverEnd(canvas) != null) {
		    Rect pr = GraphCanvas.getHoverEnd(canvas).getRect();
		    // Adding two opposite corners grows the rectangle to enclose the whole hover-end
		    // rectangle.
		    computeBounds.add(pr.getX(), pr.getY());
		    computeBounds.add(pr.getX() + pr.getWidth(),
			    pr.getY() + pr.getHeight());
		}
	    }
	}
	return computeBounds;
    }

    private final GraphCanvas canvas;
}
