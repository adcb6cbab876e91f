/*
 * Represents a line through a start point along a direction vector, with the end point at start
 * plus direction. The horizontal and vertical tests use a 1e-5 tolerance. An intercept computed at
 * construction orders segments in compareTo, and intersect passes both point pairs to
 * Geometry.intersectLines.
 */
package app.layout2;

import app.geom.Distance;
import app.geom.Geometry;
import app.geom.Interval;
import app.geom.SweepInput;

/**
 * A segment defining an infinite line.
 * Can be used for simple intersection calculations
 * between segments and for ordering lines by their intercept.
 */
class LinearSegment implements Comparable {

	private static final double EPSILON = 1E-5;

	private final double startX;
	private final double startY;
	private final double endX;
	private final double endY;
	private final double intercept;
	private final Interval direction;

	LinearSegment(SweepInput segment) {
		this(segment.getStart(), new Interval(segment.getStart(), segment.getEnd()));
	}

	LinearSegment(double x, double y, Interval dir) {
		this(x, y, dir.getDx(), dir.getDy());
	}

	LinearSegment(Distance startPoint, Interval dir) {
		this(startPoint.getX(), startPoint.getY(), dir.getDx(), dir.getDy());
	}

	LinearSegment(double startX, double startY, double tx, double ty) {
		this.startX = startX;
		this.startY = startY;
		this.endX = startX + tx;
		this.endY = startY + ty;
		this.direction = new Interval(tx, ty);
		this.intercept = computeIntercept();
	}
	public Interval getDirection() {
		return direction;
	}
	/**
	 * Both axes are tested, so a zero-length direction is neither horizontal nor vertical.
	 */
	public boolean isHorizontal() {
		return Math.abs(direction.getDx()) > EPSILON
		&& Math.abs(direction.getDy()) < EPSILON;
	}
	public boolean isVertical() {
		return Math.abs(direction.getDx()) < EPSILON
		&& Math.abs(direction.getDy()) > EPSILON;
	}

	/**
	 * Near-vertical lines use -startX as the key, and others use the y-intercept. For example,
	 * start (2, 1) with direction (1, 2) gives slope 2 and intercept 1 - 4 = -3. A vertical line
	 * at x = 3 also gets -3, so the two compare as equal.
	 */
	private double computeIntercept() {
		if (Math.abs(startX - endX) < EPSILON) {
			return -startX;
		} else {
			double slope = (endY - startY) / (endX - startX);
			return startY - startX * slope;
		}
	}

	public static Distance intersect(LinearSegment a, LinearSegment b) {
		return Geometry.intersectLines(a.startX, a.startY, a.endX, a.endY,
				b.startX, b.startY, b.endX, b.endY);
	}

	public int compareTo(Object object) {
		LinearSegment obj = (LinearSegment) object;
		if (this.intercept < obj.intercept) {
			return -1;
		} else if (this.intercept > obj.intercept) {
			return 1;
		} else {
			return 0;
		}
	}
}
