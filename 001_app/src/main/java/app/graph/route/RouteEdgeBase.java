package app.graph.route;

import app.layout2.Side;

/**
 * A route edge of the orthogonal search: its owner (payload), its index, its direction and the
 * three intervals it is given (offset, low and high range); RouteEdge and Node2 extend it.
 */
public class RouteEdgeBase {
	private final Object payload;
	private final int index;
	private final Side side;
	private final Interval offset;
	private final Interval lo;
	private final Interval hi;

	public RouteEdgeBase(Object payload, int index, Side side, Interval offset, Interval lo, Interval hi) {
		this.payload = payload;
		this.index = index;
		this.side = side;
		this.offset = offset;
		this.lo = lo;
		this.hi = hi;
	}

	public Side getSide() {
		return side;
	}
}
