package app.anim;

/**
 * "ease-in / ease-out" mapping from animation progress
 * to interpolation values in the range 0..1.
 * 
 */
class EaseInOutCurve
	implements InterpolationCurve
{
	private final double peak, rampIn, rampOut;
	
	/**
	 * Constructs a new EaseInOutCurve using the
	 * specified ease-in end and ease-out start.
	 * 
	 * @param easeIn end of the ease-in phase in the range 0..1.
	 * @param easeOut start of the ease-out phase in the range 0..1.
	 */
	EaseInOutCurve( double easeIn, double easeOut ) {
		// keep a fixed trapezoid area of 1
		peak = (double) 2 / ( 1 - easeIn + easeOut );
		rampIn = easeIn;
		rampOut = easeOut;
	}

	// interface InterpolationCurve ////////////////////////////////////////////

	public double apply( double x ) {
		// Velocity is a trapezoid rising to peak until rampIn and falling after rampOut. Peak
		// makes its area 1, so the pieces join. E.g. 0.25/0.75 gives peak 4/3, apply(0.25) = 1/6
		// and apply(0.5) = 0.5.
		if( 0.0 >= x ) return 0.0;
		else if( 1.0 <= x ) return 1.0;
		else if( rampIn > x ) return peak / ( 2 * rampIn ) * x * x;
		else if( rampOut < x ) {
			final double t = 1.0 - x;
			return 1.0 - peak / ( 2 - 2 * rampOut ) * t * t;
		}
		else return peak * ( x - ( rampIn / 2 ) );
	} // InterpolationCurve.apply  
}
