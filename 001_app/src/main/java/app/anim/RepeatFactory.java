package app.anim;

/**
 * Factory providing access to animation repeat mechanisms.
 * <p />
 * The following repeat mechanisms are supported:
 * <ul>
 * <li>"repeat" - plays the original animation for a number of cycles
 * without restarting it.</li>
 * <li>"repeat cycle" - plays the original animation for a number of
 * cycles, resetting and restarting it after each completed cycle.</li>
 * </ul> 
 */
final class RepeatFactory
{
	/**
	 * Constructs a new Animation that repeats the specified animation for
	 * the given number of times.
	 * 
	 * @param a the animation to repeat
	 * @param times the number of times to repeat the animation
	 * @return the repeated animation
	 * @see #repeatFor(Animation, long)
	 */
	static Animation repeat( Animation a, int times ) {
		// Total duration is times cycles of the child, e.g. 3 × 400 ms = 1200 ms. The int is
		// widened to long before multiplying.
		return new RepeatAnimation( a, times, times * a.getDuration() );
	}
	
	/**
	 * Constructs a new Animation that repeatedly plays the specified
	 * animation for the given duration (in milliseconds).
	 * <p />
	 * The resulting animation will play the original for as many cycles as
	 * fit in the specified duration.
	 * 
	 * @param a the animation to repeat
	 * @param duration the duration in milliseconds
	 * @return the repeated animation
	 * @see #repeat(Animation, int)
	 */
	static Animation repeatFor( Animation a, long duration ) {
		// The cycle count is truncated while the given duration is kept, e.g. 1000 / 400 gives 2
		// cycles over 1000 ms. A child duration of 0 throws ArithmeticException.
		return new RepeatAnimation( a, (int) ( duration / a.getDuration() ), duration );
	}
	
	/**
	 * Constructs a new Animation that repeatedly plays the specified
	 * animation for the given number of cycles, restarting it after
	 * each completed cycle.
	 * 
	 * @param a the animation to repeat
	 * @param cycles the number of cycles to repeat the animation
	 * @return the repeated animation
	 * @see #repeatCycleFor(Animation, long)
	 */
	static Animation repeatCycle( Animation a, int cycles ) {
		// Same duration rule as repeat, with a restart after each cycle.
		return new CycleRepeatAnimation( a, cycles, cycles * a.getDuration() );
	}
	
	/**
	 * Constructs a new Animation that repeatedly plays the specified
	 * animation for the given duration (in milliseconds), restarting
	 * it after each completed cycle.
	 * <p />
	 * The resulting animation will play the original for as many cycles
	 * as fit in the specified duration.
	 * 
	 * @param a the animation to repeat
	 * @param duration the duration in milliseconds
	 * @return the repeated animation
	 * @see #repeatCycle(Animation, int)
	 */
	static Animation repeatCycleFor( Animation a, long duration ) {
		// Same truncation as repeatFor; the child duration must be nonzero.
		return new CycleRepeatAnimation( a, (int) ( duration / a.getDuration() ), duration );
	}
	
	/**
	 * Static factory methods only.
	 */
	private RepeatFactory() { }
}
