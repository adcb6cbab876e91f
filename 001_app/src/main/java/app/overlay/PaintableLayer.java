/*
 * Paints each Distance element of an edge list through the owning EditorComponent, then the
 * owner's preview when one is active, and reports bounds widened to cover that preview.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.PathIterator;
import app.model.Distance;

class PaintableLayer implements Paintable {

	EdgeList edges;
	Rectangle2D bounds;
	Arc arc;
	Node node;
	private final EditorComponent owner;

	PaintableLayer(EditorComponent owner,
			EdgeList edges, Rectangle2D bounds, Node node, Arc arc) {
		this.owner = owner;
		this.edges = edges;
		this.bounds = bounds;
		this.node = node;
		this.arc = arc;
	}

	public void paint(Graphics2D g) {
		boolean shortcut = ConnectionEnd.enabled;
		PathIterator iterator = edges.newPathIterator();
		while (iterator.hasCurrent()) {
			// Any element that is not a Distance makes this cast throw a ClassCastException.
			Distance element = (Distance) iterator.getCurrent();
			owner.paintEdgeDistance(g, element, node, arc);
			iterator.next();
			// When ConnectionEnd.enabled is set, painting stops after the first element and the
			// preview is not painted.
			if (shortcut) {
				return;
			}
			if(shortcut){
				break;
			}
		}
		// The preview is painted after the edges, so it lies on top of them.
		if (EditorComponent.isPreviewActive(owner)&&owner.preview != null) {
			owner.paintPreview(g, owner.preview);
		}
	}

	public Rectangle getBounds() {
		if (EditorComponent.isPreviewActive(owner)&&owner.preview != null) {
			// The preview bounds are joined with the stored bounds so the reported area covers
			// both.
			return bounds.getBounds().createUnion(EditorComponent.previewBounds(owner)).getBounds();
		}
		return bounds.getBounds();
	}
}
