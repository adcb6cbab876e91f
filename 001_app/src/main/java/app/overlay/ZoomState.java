package app.overlay;

/**
 * Classifies coordinates according to their relative position into a fixed
 * set of regions.
 */
public interface ZoomState {

	/**
	 * Determines where on the specified item the point x,y is located.
	 *
	 * @param item the item to use the location of.
	 * @param x the x coordinate.
	 * @param y the y coordinate.
	 * @return a byte describing the position relative to the object.
	 */
	public byte classifyPoint(ConnectionEnd item, double x, double y);

}
