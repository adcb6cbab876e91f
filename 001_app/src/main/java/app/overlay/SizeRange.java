/*
 * Mutable pair of size limits: topLeft holds the minimum and bottomRight the maximum, read back
 * through getFirst and getSecond.
 */
package app.overlay;

import app.geom.Bounds;

public class SizeRange implements MinimumSizeProvider {
	private Bounds topLeft;

	private Bounds bottomRight;

	public SizeRange() {
		// The default range runs from zero up to Double.MAX_VALUE in both dimensions.
		this(0D, 0D, Double.MAX_VALUE, Double.MAX_VALUE);
	}

	public SizeRange(double minWidth, double minHeight, double maxWidth,
			double maxHeight) {
		this(new Bounds(minWidth, minHeight), new Bounds(maxWidth, maxHeight));
	}

	public SizeRange(Bounds minimumSize, Bounds maximumSize) {
		this.topLeft = minimumSize;
		this.bottomRight = maximumSize;
	}

	public void setTopLeft(Bounds size) {
		this.topLeft = size;
	}

	public Bounds getFirst() {
		return topLeft;
	}

	public void setBottomRight(Bounds size) {
		this.bottomRight = size;
	}

	public Bounds getSecond() {
		return bottomRight;
	}
}
