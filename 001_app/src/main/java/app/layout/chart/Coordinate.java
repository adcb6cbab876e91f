package app.layout.chart;

/**
 * <code>Coordinate</code> represents a point in the XY plane.
 */
class Coordinate {

	/**
	 * the first (and second) coordinate.
	 */
	public double x, y;

}
