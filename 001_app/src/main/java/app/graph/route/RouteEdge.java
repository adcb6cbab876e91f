package app.graph.route;

import app.layout2.Side;

/**
 * Route edge that additionally carries a geometry box and a flag.
 */
public class RouteEdge extends RouteEdgeBase {
	/** Geometry box defining the spatial position of this edge. */
	private final Interval geometry;

	/**
	 * Package-visible and false unless set.
	 */
	boolean flagged;

	/** Constructor creating a route edge with all state parameters. */
	public RouteEdge(Object payload, int state, Side direction, Interval offset, Interval lo, Interval hi, Interval box) {
		// The box is stored as given and returned by getGeometry.
		super(payload, state, direction, offset, lo, hi);
		geometry= box;
	}

	public Side getSide() {
		return super.getSide();
	}

	public Interval getGeometry() {
		return geometry;
	}

	public boolean isFlagged() {
		return flagged;
	}
}
// end of class RouteEdge
