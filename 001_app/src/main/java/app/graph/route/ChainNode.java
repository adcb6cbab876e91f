package app.graph.route;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * ChainNode holds a node's bounds and a link to the next entry in a
 * chain.
 *
 */
class ChainNode implements SweepHandler {
	private final Rect geometry;
	private final boolean reversed;
	private final Node edge;
	private ChainNode next;


	/**
	 * Takes the node bounds once, when it is built, so later moves of the node do not change this
	 * geometry.
	 */
	public ChainNode(LayoutGraph layout, Node e, boolean flipped) {
		this.reversed = flipped;
		this.edge = e;
		this.geometry = layout.getNodeBounds(e);
	}


	public Rect getBounds() {
		return geometry;
	}


	public boolean isReversed() {
		return reversed;
	}


	public Node getEdge() {
		return edge;
	}


	/**
	 * null marks the end of the chain.
	 */
	public ChainNode getNext() {
		return next;
	}


	public void setNext(ChainNode next) {
		this.next = next;
	}
}
