/*
 * Obstacle boundary around a fixed Rect, with its extents cached at construction and four sides.
 * Its fit, clearance and overlap tests first grow the rectangle on every side by half the given
 * width minus 0.001.
 */
package app.layout2;

import app.graph.Arc;
import app.geom.Distance;
import app.geom.Rect;
import app.geom.SweepInput;

/**
 * A bounds implementation for rectangular shapes.
 */
class RectangleBoundary extends BoundaryShape {

	private final double minX, maxX, minY, maxY;
	private final Rect rectangle;

	private RectangleBoundary(Rect rect) {
		super();
		this.rectangle = rect;

		minX = rect.getX();
		maxX = rect.getX() + rect.getWidth();

		minY = rect.getY();
		maxY = rect.getY() + rect.getHeight();
	}

	public double getMinX() {
		return minX;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxY() {
		return maxY;
	}

	public int getSideCount() {
		return 4;
	}

	public boolean fitsWithin(Arc arc,
		double s, double h, FitChecker checker, StateFlags flags) {
		return checker.fitsRect(rectangle, s * 0.5 - 0.001);
	}

	boolean isClear(Arc arc,
		double s, double h, Distance start, Distance end, StateFlags flags) {
		// With s = 10 each side grows by 4.999, so a segment lying exactly 5 away does not
		// intersect. The h and flags parameters are not consulted.
		double ds = s * 0.5 - 0.001;
		return SweepInput.rectIntersects(
			rectangle.x - ds, rectangle.y - ds,
				rectangle.x + rectangle.width + ds, rectangle.y + rectangle.height
				+ ds, start.x, start.y, end.x, end.y);
	}

	StateFlags checkOverlap(LabelCandidate item, LabelCandidate[][] g) {
		double w = item.getWidth() * 0.5 - 0.001;

		Distance start = item.getSourcePoint(), end = item.getTargetPoint();
		if (SweepInput.rectIntersects(rectangle.x - w, rectangle.y - w,
				rectangle.x + rectangle.width + w, rectangle.y +
				rectangle.height + w, start.x, start.y, end.x, end.y)) {
			// Any hit returns flags built from three true values; a miss returns null.
			return new StateFlags(true, true, true);
		} else {
			return null;
		}
	}

	public Rect getBounds() {
		return rectangle;
	}

	/**
	 * The comparator argument is ignored and only the rectangle is used.
	 */
	RectangleBoundary(Rect rect, OrientedComparator comp) {
		this(rect);
	}
}
