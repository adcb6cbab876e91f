package layout.route;

/**
 * A point of a route in polar form: x is the radius (the layer's distance from the center), y the
 * angle in radians.
 */
final class Point2 {
	private static final double EPSILON = 1e-9;

	final double x, y;

	private Point2( double x, double y) {
		this.x = x;
		this.y = y;
	}

	static Point2 of( double x, double y) {
		return new Point2( x, y);
	}

	/**
	 * True when both points lie on one ray from the center (equal angles, up to full turns).
	 */
	boolean isHorizontalTo( Point2 p) {
		return Math.abs( slope( y, p.y, false)) < EPSILON;
	}

	/**
	 * The turn from angle y0 to angle y1 the shorter way round (-PI to PI); 0 for points on one ray.
	 */
	static double slope( double y0, double y1, boolean sameRay) {
		if (sameRay) return 0;
		double d = Math.IEEEremainder( y1 - y0, 2 * Math.PI);
		return d == -Math.PI ? Math.PI : d;
	}

	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
