package app.layout2;

import app.graph.Arc;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.geom.SweepInput;

/**
 * A boundary for rounded shapes.
 */
class RoundedBoundary extends BoundaryShape {

	private final Object data;
	private DoubleRect expanded;
	private final DoubleRect original;

	/**
	 * Creates an instance of RoundedBoundary based on the region of the given oval
	 * and the space required for the moving item.
	 * @param oval the original region of the oval
	 * @param data the data object associated with this boundary
	 * @param half the margin added on every side of the oval
	 */
	RoundedBoundary(DoubleRect oval, Object data, double half) {
		super();

		// The expanded oval keeps its center and grows by half on every side, so a 10 by 6 oval
		// with half 2 becomes 14 by 10. A margin of zero or less reuses the original object, and
		// checkOverlap tests that by identity.
		if (half > 0.0) {
			Distance p = oval.getCenter();
			expanded = new DoubleRect(oval);
			expanded.setSize(oval.getWidth()  + 2.0 * half,
				oval.getHeight() + 2.0 * half);
			expanded.setCenter(p);

			if (LayoutGraph.flag != 0)
				expanded = oval;
		} else {
			expanded = oval;
		}
		original = oval;
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	/**
	 * The extents come from the expanded box, so they include the margin.
	 */
	public double getMinX() {
		return expanded.toRect().getX();
	}

	public double getMaxX() {
		return expanded.toRect().getX() + expanded.toRect().getWidth();
	}

	public double getMinY() {
		return expanded.toRect().getY();
	}

	public double getMaxY() {
		return expanded.toRect().getY() + expanded.toRect().getHeight();
	}

	int getSideCount() {
		return 2;
	}

	public boolean fitsWithin(Arc arc,
		double s, double h, FitChecker checker, StateFlags flags) {
		// The clearance is half of s less 0.001, which is 1.999 for s 4. Flags not marked visited
		// test the expanded oval, and visited ones test the original.
		double ds = s * 0.5 - 0.001;
		if (!StateFlags.getVisited(flags)) {
			return checker.fits(expanded, ds);
		}
		return checker.fits(original, ds);
	}

	boolean isClear(Arc arc,
		double s, double h, Distance start, Distance end, StateFlags flags) {
		double ds = s * 0.5 - 0.001;
		if (!StateFlags.getVisited(flags)) {
			return DoubleRect.overlaps(expanded, new SweepInput(
				start, end), ds);
		}
		return DoubleRect.overlaps(original, new SweepInput(
			start, end), ds);
	}

	/**
	 * A hit on the original oval returns changed and visited flags. A hit only in the margin
	 * returns visited alone. No hit returns null. The margin test is skipped when expanded is the
	 * original object.
	 */
	StateFlags checkOverlap(LabelCandidate item,
		LabelCandidate[][] g) {
		double w = item.getWidth() * 0.5 - 0.001;

		if (DoubleRect.overlaps(original, new SweepInput(
				item.getSourcePoint(), item.getTargetPoint()), w)) {
			StateFlags cond = new StateFlags();
			StateFlags.setChanged(cond, true);
			StateFlags.setVisited(cond, true);
			return cond;
		}
		if (expanded != original) {
			if (DoubleRect.overlaps(expanded, new SweepInput(
				item.getSourcePoint(), item.getTargetPoint()), w)) {
				StateFlags cond = new StateFlags();
				StateFlags.setVisited(cond, true);
				return cond;
			}
		}
		return null;
	}

	public Rect getBounds() {
		return expanded.toRect();
	}
}
