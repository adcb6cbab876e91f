/*
 * Stores a node's rectangle relative to its anchor's center at construction, and getAbsoluteBounds
 * adds the anchor's current center back. Example: absolute x 50 with anchor x 20 stores 30; if the
 * anchor later sits at 40, the absolute x is 70.
 */
package graph.layout.labels;

import app.graph.Node;
import app.geom.Distance;
import app.geom.Rect;

class NodeBounds {

	private Rect bounds;
	private Node node;
	private Node anchor;

	private final BundleLayouterBase layouter; 
	
	public NodeBounds(BundleLayouterBase layouter, Node node, Node anchor, Rect absBounds) {
		this.layouter = layouter; 
		this.node = node;
		this.anchor = anchor;
		Distance anchorPoint = BundleLayouterBase.graphOf(layouter).getCenter(anchor);
		this.bounds = new Rect(absBounds.getX() - anchorPoint.getX(), absBounds.getY() - anchorPoint.getY(),
				absBounds.getWidth(), absBounds.getHeight());
	}

	public Node getAnchor() {
		return anchor;
	}

	public Rect getBounds() {
		return bounds;
	}

	public Rect getAbsoluteBounds() {
		Distance anchorPoint2d = BundleLayouterBase.graphOf(layouter).getCenter(anchor);
		return new Rect(anchorPoint2d.getX() + bounds.getX(), anchorPoint2d.getY() + bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	public Node getNode() {
		return node;
	}
}
