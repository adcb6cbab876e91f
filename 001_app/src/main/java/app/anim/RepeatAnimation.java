package app.anim;

/**
 * Repeat mechanism that plays the animation for a fixed number
 * of cycles.
 * 
 */
class RepeatAnimation
	implements Animation
{
	final Animation animation;
	final int count;
	final long duration;
	int completed;
	double cycleFraction;
	
	/**
	 * Constructs a new RepeatAnimation that repeats the animation the specified
	 * number of times, over the specified period of time.
	 * 
	 * @param a the animation to repeat
	 * @param c the number of times to repeat the animation
	 * @param d the duration over which the repeats are to be played
	 * @see #start()
	 */
	RepeatAnimation( Animation a, int c, long d ) {
		super();
		
		animation = a;
		count = c;
		duration = d;
		completed = 0;
		cycleFraction = 0.0;
	}

	// interface Animation /////////////////////////////////////////////////////
	
	public void start() {
		completed = 0;
		// start must run before setProgress; it sets the per-cycle share, e.g. count 4 gives 0.25.
		cycleFraction = 1.0 / count;
		animation.start();
	} // start

	public void setProgress( double p ) {
		// map progress in range (0..1) onto the range of the current cycle:
		//		(cycleFraction * completed)..(cycleFraction* (completed + 1))
		final double progress = ( p - completed * cycleFraction ) / cycleFraction;
		// E.g. count 4, completed 2: p = 0.6 maps to (0.6 - 0.5) / 0.25 = 0.4.
		final double clampedProgress = ( 1.0 < progress ) ? 1.0 :
			( ( 0.0 > progress ) ? 0.0 : progress );
		
		animation.setProgress( clampedProgress );
		// At most one cycle is counted per call, even if p jumps over several cycles.
		if( 1.0 <= clampedProgress ) completed++;
	} // setProgress

	public void reset() {
	    // reset animation so it can be played again
		animation.reset();
		completed = 0;
		cycleFraction = 1.0;  
	}

	public long getDuration() {
		return duration;
	}
}
