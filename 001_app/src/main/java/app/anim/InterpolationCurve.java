package app.anim;

/**
 * Defines how animation progress is mapped to object interpolation values.
 * 
 */
public interface InterpolationCurve
{
	/**
	 * Maps the specified animation progress to an object interpolation
	 * value.
	 * 
	 * @param progress the animation progress
	 * @return the corresponding object interpolation value
	 */	
	double apply( double progress );
}
