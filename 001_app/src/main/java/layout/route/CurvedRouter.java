/*
 * Generates intermediate points for a curved edge between a center point and an end point and
 * appends them to an EdgeList. The number of points follows the router's spacing, and the shape
 * blends a straight line with a quarter circle by a factor. That factor comes from the slope when
 * adaptive is set, or from 1 - tension otherwise. When forwards equals upwards the curve is built
 * in two halves, one from each end; otherwise a single quarter arc is run from one end.
 */
package layout.route;

import app.graph.EdgeList;

class CurvedRouter extends EdgeRouter {
	private static final double SPLINE_FACTOR = 1/8.0;
	/**
	 * True by default; the tension constructor turns it off so that the fixed tension decides the
	 * curve shape.
	 */
	private boolean adaptive = true;
	private double tension = 0.5;

	boolean isAdaptive() {
		return adaptive;
	}

	void setAdaptive( boolean adaptive) {
		this.adaptive = adaptive;
	}

	double getTension() {
		return tension;
	}

	void setTension( double tension) {
		this.tension = tension;
	}

	CurvedRouter() {}

	CurvedRouter( double tension) {
		this.adaptive = false;
		this.tension = tension;
	}

	/**
	 * Adds nothing when dy is nearly zero. For a parameter x, xx = 1 - (f(1-x) + (1-f)cos(xπ/2))
	 * and yy = fx + (1-f)sin(xπ/2); f = 1 gives a straight line and f = 0 a quarter circle, e.g. x
	 * = 0.5 and f = 0 give xx ≈ 0.293 and yy ≈ 0.707.
	 */
	protected void addCurvePoints( EdgeList out, Point2 center, Point2 p1, boolean forwards, boolean upwards) {
		int n1,n2;
		double delta, factor, x;
		boolean pairHorizontal = center.isHorizontalTo( p1);
		double dx = p1.x - center.x;
		double dy = Point2.slope( center.y, p1.y, pairHorizontal);
		if (Math.abs( dy) < 0.0001) return;

		// At least one point is always produced, even when the distance divided by the spacing
		// rounds down to zero.
		n1 = Math.max( 1, (int)Math.floor( (Math.abs( dx) + (center.x + dx/2) * Math.abs( dy)) / getSpacing()));
		if ((forwards==upwards)) {
			// the curve is split into two halves, one from each end point
			delta = 2/(double)(n1+1);
			// The second half gets the extra point when n1 is odd: n1 = 5 splits into 2 and 3.
			// delta uses the undivided count, and dx and dy are halved so each half spans half the
			// distance.
			n2 = n1 - n1/2;
			n1 = n1/2;
			dx = dx/2;
			dy = dy/2;
			if (adaptive) {
				if (dx == 0) {
					factor = 1 - Math.min( 1.5 * Math.abs( dy)/Math.PI, 1);
				} else if (dy == 0) {
					factor = 1;
				} else {
					factor = Math.min( 1, Math.abs( dx / ((center.x + dx/2) * dy) * SPLINE_FACTOR * Math.PI / dy));
				}
			} else factor = 1 - tension;
		} else {
			delta = 1/(double)(n1 + 1);
			// Only one of the two loops below runs: forwards puts all points in the loop from p1,
			// starting at x = 1, and otherwise the loop from center runs, starting at x = 0.
			n2 = forwards ? n1 : 0;
			n1 = forwards ? 0 : n1;
			x = forwards ? 1 : 0;
			if (adaptive) {
				factor = 0.5 - Math.min( 2*Math.abs( dy)/Math.PI, 0.5);
			} else factor = 1 - tension;
			for (int i=0; i<n1; i++) {
				x += delta;
				double rad = x * Math.PI/2;
				double xx = 1 - (factor * (1 - x) + (1 - factor) * Math.cos( rad));
				double yy = factor * x + (1 - factor) * Math.sin( rad);
				out.add( Point2.of( center.x + (forwards ? xx : yy) * dx, center.y + (forwards ? yy : xx) * dy));
			}
			x = 2 - x;
			for (int i=0; i<n2; i++) {
				x -= delta;
				double rad = x * Math.PI/2;
				double xx = 1 - (factor * (1 - x) + (1 - factor) * Math.cos( rad));
				double yy = factor * x + (1 - factor) * Math.sin( rad);
				out.add( Point2.of( p1.x - (upwards ? xx : yy) * dx, p1.y - (upwards ? yy : xx) * dy));
			}
			return;
		}

		x = 0;
		for (int i=0; i<n1; i++) {
			x += delta;
			double rad = x * Math.PI/2;
			double xx = 1 - (factor * (1 - x) + (1 - factor) * Math.cos( rad));
			double yy = factor * x + (1 - factor) * Math.sin( rad);
			out.add( Point2.of( center.x + (forwards ? xx : yy) * dx, center.y + (forwards ? yy : xx) * dy));
		}
		// Mirroring x continues the parameter sequence from the p1 end; with 5 points, delta =
		// 1/3, the center half uses 1/3 and 2/3, and the p1 half uses 1, 2/3 and 1/3.
		x = 2 - x;
		for (int i=0; i<n2; i++) {
			x -= delta;
			double rad = x * Math.PI/2;
			double xx = 1 - (factor * (1 - x) + (1 - factor) * Math.cos( rad));
			double yy = factor * x + (1 - factor) * Math.sin( rad);
			out.add( Point2.of( p1.x - (upwards ? xx : yy) * dx, p1.y - (upwards ? yy : xx) * dy));
		}
	}
}
