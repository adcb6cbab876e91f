package app.overlay;

/**
 * This is a very simple class and only provides a representation for 4 points
 * of x and y coordinates.
 *
 */
public final class Quad {

	/**
	 * Package-private, so code in this package may write them directly. The four points are stored
	 * in the given order, unchecked.
	 */
	double x1, y1;
	double x2, y2;
	double x3, y3;
	double x4, y4;

	/**
	 * Creates a new Quad with the specified points.
	 */
	public Quad(double x1, double y1, double x2, double y2,
			double x3, double y3, double x4, double y4) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.x3 = x3;
		this.y3 = y3;
		this.x4 = x4;
		this.y4 = y4;
	}

	public double getX1() {
		return x1;
	}

	public double getY1() {
		return y1;
	}

	public double getX2() {
		return x2;
	}

	public double getY2() {
		return y2;
	}

	public double getX3() {
		return x3;
	}

	public double getY3() {
		return y3;
	}

	public double getX4() {
		return x4;
	}

	public double getY4() {
		return y4;
	}

}
