package app.overlay;

import app.geom.DoubleRect;

/**
 * An auxiliary that interpolates the location and angle
 * between two rectangles.
 */
final class AngleInterpolator {

	/** The starting value of the interpolator. */
	private final DoubleRect start;

	/** The end value of the interpolator. */
	private final DoubleRect end;

	/** The start angle. */
	private final double startAngle;

	/** 
	 * The angle that is rotated in this interpolator. It is normalized
	 * into the interval -π to +π.
	 */
	private final double sweep;

	/**
	 * The value of the current interpolated rectangle. This DoubleRect
	 * remains the same throughout the lifetime of this interpolator.
	 */
	final DoubleRect bounds;

	/**
	 * Creates a new interpolator for the specified rectangles.
	 * @param start the start rectangle; the interpolated rectangle
	 *   starts as a copy of it
	 * @param end the end rectangle
	 */
	AngleInterpolator(final DoubleRect start, final DoubleRect end)
	{
		this.start = start;
		this.startAngle = start.getAngle();
		this.end = end;
		// use the shortest rotation between both angles
		double ds = end.getAngle() - this.startAngle;
		// 6.283185307179586 is 2π. Example: from 0.1 to 6.2 gives ds 6.1, which is above π, so the
		// sweep becomes −(2π − 6.1), about −0.183.
		if (ds != 0.0)
		{
			final boolean negative = ds < 0.0;
			if (negative) ds = -ds;
			// Reduces the magnitude modulo 2π; a difference of exactly 2π is not reduced here and
			// then turns into a sweep of zero.
			if (ds > 6.283185307179586)
				ds -= 6.283185307179586 *
					Math.floor(ds / 6.283185307179586);
			final boolean nc = ds > Math.PI;
			if (nc) ds = 6.283185307179586 - ds;
			if (nc ^ negative) ds = -ds;
		}
		this.sweep = ds;
		this.bounds = new DoubleRect(start);
	}



	/**
	 * Updates the current value of the interpolator. Between both
	 * ends, the location and the angle are interpolated; at the
	 * ends, the location and size of the end or start rectangle
	 * are used.
	 * @param dt0 the weight of the start rectangle
	 * @param dt the weight of the end rectangle
	 */
	void interpolate(final double dt0, final double dt)
	{
		// The caller passes both weights; dt0 is not derived from dt. Strictly between 0 and 1
		// only the location and angle change and the size is kept. At dt of 1 or more the end
		// location and size are used, at 0 or less the start ones; in both cases the angle is left
		// as it was.
		if (0.0 < dt && dt < 1.0)
		{
			this.bounds.setAnchor(dt0 * this.start.getX()
				+ dt * this.end.getX(),
				dt0 * this.start.getY() + dt * this.end.getY());
			this.bounds.setRotation(this.startAngle + dt * sweep);
		}
		else
			if (0.0 < dt)
			{
				this.bounds.setAnchor(this.end.getX(),
					this.end.getY());
				this.bounds.setSize(this.end.getWidth(),
					this.end.getHeight());
			}
			else
			{
				this.bounds.setAnchor(this.start.getX(),
					this.start.getY());
				// use the size of the start rectangle
				this.bounds.setSize(this.start.getWidth(),
					this.start.getHeight());
			}
	}


}
