/*
 * A changeable rectangle of allowed coordinates, unbounded by default, used to clamp points in
 * place or to test whether a point lies inside. Each axis is handled on its own.
 */
package app.overlay;

import java.awt.geom.Point2D;

class ViewBounds {
	private double minX;
	private double maxX;
	private double minY;
	private double maxY;

	public ViewBounds() {
		// -Double.MAX_VALUE is the most negative finite double, whereas Double.MIN_VALUE is the
		// smallest positive one.
		this(-Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE);
	}

	public ViewBounds(double minX, double maxX, double minY, double maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public double getMinX() {
		return minX;
	}

	public void setMinX(double minX) {
		this.minX = minX;
	}

	public double getMaxX() {
		return maxX;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public double getMinY() {
		return minY;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public double getMaxY() {
		return maxY;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}

	/**
	 * Changes point in place. Max is checked before min, so when min exceeds max the point ends at
	 * min: with minX 5, maxX 3 and x 10, x goes to 3 and then to 5.
	 */
	public void clampToBounds(Point2D point) {
		if (point.getX() > getMaxX()) {
			point.setLocation(getMaxX(), point.getY());
		}

		if (point.getX() < getMinX()) {
			point.setLocation(getMinX(), point.getY());
		}

		if (point.getY() > getMaxY()) {
			point.setLocation(point.getX(), getMaxY());
		}

		if (point.getY() < getMinY()) {
			point.setLocation(point.getX(), getMinY());
		}
	}

	/**
	 * Pins y to v, so clampToBounds moves every point onto y = v.
	 */
	public void setVerticalRange(double v) {
		setMinY(v);
		setMaxY(v);
	}

	public void setHorizontalRange(double v) {
		setMinX(v);
		setMaxX(v);
	}

	/**
	 * All four edges are inclusive, so a point exactly at maxX counts as inside.
	 */
	boolean containsPoint(double x, double y) {
		return getMinX() <= x && x <= getMaxX() && getMinY() <= y && y <= getMaxY();
	}
}
