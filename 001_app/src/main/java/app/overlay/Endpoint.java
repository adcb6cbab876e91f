package app.overlay;

import app.geom.Distance;

/**
 * A point of an edge path during a drag: a port or a bend. Its mode tells on which axes it moves
 * with the drag (bit 1: x, bit 2: y); on the others it stays, fixed in x and blocked in y.
 */
public abstract class Endpoint {
	private Distance location;
	private final byte mode;

	protected Endpoint(Distance location, byte mode) {
		this.location = location;
		this.mode = mode;
	}

	public Distance point() {
		return location;
	}

	/** Whether the x coordinate stays during the drag. */
	public boolean isFixed() {
		return (mode & 1) == 0;
	}

	/** Whether the y coordinate stays during the drag. */
	public boolean isBlocked() {
		return (mode & 2) == 0;
	}

	/** The x coordinate after a drag by offset. */
	public double projectX(double offset) {
		return isFixed() ? location.x : location.x + offset;
	}

	/** The y coordinate after a drag by offset. */
	public double projectY(double offset) {
		return isBlocked() ? location.y : location.y + offset;
	}

	public void translate(double dx, double dy) {
		moveTo(location.x + dx, location.y + dy);
	}

	public void moveTo(double x, double y) {
		location = new Distance(x, y);
	}

	/** The model x of a view x: the view draws the model in its own coordinates. */
	protected double toModelX(double x) {
		return x;
	}

	protected double toModelY(double y) {
		return y;
	}
}
