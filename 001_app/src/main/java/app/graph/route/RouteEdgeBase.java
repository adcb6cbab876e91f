package app.graph.route;

import app.geom.SweepInput;
import app.layout2.Side;

/**
 * A route edge of the orthogonal search: its owner (payload), its order, its direction, its bounds
 * and its x and y ranges (the x range may be null), and a kind; RouteEdge and RouteEdgeGroup extend it,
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
	private Ends ends;
	private Group group;

	public RouteEdgeBase(Object payload, int order, Side side, Interval bounds, Interval rangeX, Interval rangeY) {
		this.payload = payload;
		this.order = order;
		this.side = side;
		this.bounds = bounds;
		this.rangeX = rangeX;
		this.rangeY = rangeY;
	}

	/**
	 * A segment of a present route: its direction (y grows downwards), its line (a zero-length
	 * bounds at its fixed coordinate) and its x and y ranges.
	 */
	public RouteEdgeBase(Object payload, int order, SweepInput segment) {
		this(payload, order, directionOf(segment),
				segment.isVertical() ? new Interval(segment.getStart().getX(), segment.getStart().getX())
						: new Interval(segment.getStart().getY(), segment.getStart().getY()),
				new Interval(segment.getStart().getX(), segment.getEnd().getX()),
				new Interval(segment.getStart().getY(), segment.getEnd().getY()));
	}

	/** Null for a segment of no length. */
	private static Side directionOf(SweepInput segment) {
		if (segment.getDy() < 0) return Side.UP;
		if (segment.getDy() > 0) return Side.DOWN;
		if (segment.getDx() > 0) return Side.RIGHT;
		if (segment.getDx() < 0) return Side.LEFT;
		return null;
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

	/** The line this edge lies on: its bounds. */
	Interval node() {
		return bounds;
	}

	/** The lines this edge ends on, the one at the lower coordinate first. */
	Ends endpoint() {
		return ends;
	}

	void setEnds(Object first, Object second) {
		this.ends = new Ends(first, second);
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public byte getKind() {
		return kind;
	}

	public void setKind(byte kind) {
		this.kind = kind;
	}

	/** The two lines an edge ends on. */
	static final class Ends {
		private final Object first;
		private final Object second;

		Ends(Object first, Object second) {
			this.first = first;
			this.second = second;
		}

		Object first() {
			return first;
		}

		Object second() {
			return second;
		}
	}
}
