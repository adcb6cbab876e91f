package app.graph.route;

import app.layout2.Side;

/**
 * A route edge of the orthogonal search: its owner (payload), its order, its direction, its bounds
 * and its x and y ranges (the x range may be null), and a kind; RouteEdge and Node2 extend it,
 * Group merges the routes of a group into one.
 */
public class RouteEdgeBase {
	private final Object payload;
	private final int order;
	private final Side side;
	private Interval bounds;
	private final Interval rangeX;
	private final Interval rangeY;
	private byte kind;

	public RouteEdgeBase(Object payload, int order, Side side, Interval bounds, Interval rangeX, Interval rangeY) {
		this.payload = payload;
		this.order = order;
		this.side = side;
		this.bounds = bounds;
		this.rangeX = rangeX;
		this.rangeY = rangeY;
	}

	public Side getSide() {
		return side;
	}

	public int getOrder() {
		return order;
	}

	public Interval getRangeX() {
		return rangeX;
	}

	public Interval getRangeY() {
		return rangeY;
	}

	void setBounds(Interval bounds) {
		this.bounds = bounds;
	}

	public byte getKind() {
		return kind;
	}

	public void setKind(byte kind) {
		this.kind = kind;
	}
}
