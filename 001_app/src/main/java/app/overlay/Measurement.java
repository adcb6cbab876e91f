package app.overlay;

/**
 * Holds a measurement value together with a count.
 */
final class Measurement
{
	/**
	 * The measurement value.
	 */
	private final double value;

	/**
	 * The count of items.
	 */
	private final int count;
	
	/**
	 * Constructs a new measurement object with given value and count.
	 *
	 * @param measurement The measurement value to hold.
	 * @param samples The count of items. 
	 */
	Measurement(double measurement, int samples)
	{
		// Both fields are final and set only here. Nothing is checked, so any count, including
		// zero or negative, is stored as given.
		this.count = samples;
		this.value= measurement;
	}

	/**
	 * Returns the measurement value. 
	 * 
	 * @return the measurement value.
	 */
	public double getValue()
	{
		return value;
	}
	
	/**
	 * Returns the count value. 
	 * 
	 * @return the count value. 
	 */
	public int getCount()
	{
		return count;
	}
}
