package app.overlay;

/**
 * A renderer that measures the angle between the center of an
 * owner's bounds and a specified end point.
 */
final class CenterAngleMetric extends Renderer
{

	/** The x-center of the owner. */
	private double centerX;

	/** The y-center of the owner. */
	private double centerY;

	// flag for reversing the rotation order
	private final boolean clockwise;


	/** Creates a new instance of this class. */
	public CenterAngleMetric()
	{
		this(false);
	}



	/**
	 * Creates a new instance of this class. The argument determines
	 * the direction in which the angle increases.
	 * @param counterclockwise whether the angle direction is reversed
	 */
	public CenterAngleMetric(final boolean counterclockwise)
	{
		super();
		this.centerY = this.centerX = 0.0;
		this.clockwise = counterclockwise;
	}



	/**
	 * Configures this metric for a specified owner. Only the
	 * center coordinates of its bounds are used.
	 * @param owner the owner that is the central anchor
	 */
	@Override
	public void setOwner(final EditableValue owner)
	{
		// Only the center is kept; later changes to the owner's bounds take effect only when
		// setOwner is called again.
		this.centerX = owner.getBounds().getCenterX();
		this.centerY = owner.getBounds().getCenterY();
	}



	/**
	 * Computes the angle between the center point and the
	 * specified end point.
	 * @param end the end point whose angle to the center is computed
	 * @return the angle as a fraction of a full turn
	 */
	@Override
	public double measure(final ConnectionEnd end)
	{
		// 4.71238898038469 is 3π/2 and 6.283185307179586 is 2π. Since atan2 lies in (−π, π], the
		// result lies in (0.25, 1.25] and is not wrapped into [0, 1); a point straight along +x
		// gives 0.75.
		if (!this.clockwise) return
			(4.71238898038469 + Math.atan2(end.getCenterY()
				- this.centerY, end.getCenterX() - this.centerX))
				/ 6.283185307179586;
		else return (4.71238898038469 - Math.atan2(end.getCenterY() - this.centerY,
			end.getCenterX() - this.centerX)) / 6.283185307179586;

	}



	/**
	 * Creates a new instance whose owner is unspecified.
	 * @return the renderer
	 */
	@Override
	public Renderer copy()
	{
		// Only the direction is copied; the center stays at 0, 0 until setOwner is called.
		return new CenterAngleMetric(this.clockwise);
	}


}
