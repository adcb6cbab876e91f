/*
 * Per-node layout record holding layer and position indices, horizontal geometry and lists of
 * neighboring boxes.
 */
package layout.route;

import app.graph.EdgeList;

class NodeBox {
	double left, width, weight;
	int layer, position;
	NodeBox parent;
	double shift, spacing, offset;
	/**
	 * Both lists stay null until the first add, which is why hasIncoming and sortIncoming check
	 * for null.
	 */
	EdgeList incoming, outgoing;

	public NodeBox( int layer, int position) {
		this.layer = layer;
		this.position = position;
	}

	/**
	 * Horizontal midpoint, e.g. left 10 and width 4 give 12.
	 */
	double center() {
		return left + width/2;
	}

	void resetGeometry() {
		shift = 0;
		spacing = 0;
		offset = 0;
		left = 0;
		width = 0;
	}

	public void addIncoming( NodeBox nb) {
		if (incoming == null) incoming = new EdgeList();
		incoming.add( nb);
	}

	public void addOutgoing( NodeBox nb) {
		if (outgoing == null) outgoing = new EdgeList();
		outgoing.add( nb);
	}

	public boolean hasIncoming() {
		return (incoming != null) && !incoming.isEmpty();
	}

	/**
	 * Orders the incoming boxes with a LengthComparator built for this box; does nothing when
	 * there are none.
	 */
	public void sortIncoming() {
		if (incoming != null) incoming.sort( new LengthComparator( this));
	}
}
