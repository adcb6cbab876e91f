package app.anim;

/**
 * Repeat mechanism that resets and restarts the wrapped animation
 * after each completed cycle, except after the last one.
 * 
 */
final class CycleRepeatAnimation
	extends RepeatAnimation
{
	/**
	 * Constructs a new CycleRepeatAnimation that repeats the animation
	 * the specified number of times, over the specified period of time.
	 * 
	 * @param a the animation to repeat
	 * @param c the number of times to repeat the animation
	 * @param d the duration over which the cycles are to be repeated
	 * @see #start()
	 */
    public CycleRepeatAnimation( Animation a, int c, long d ) {
        super( a, c, d );
    }
    
    // interface Animation /////////////////////////////////////////////////////
    
	public void setProgress( double progress ) {
		
		// Restarts only when this call completed a cycle and p is below 1.0, so the last cycle
		// stays at its end state. reset precedes start so each cycle begins fresh.
		final int oldCompleted = completed;
		super.setProgress( progress );
		
		// restart animation if a cycle was completed before the end
		if( oldCompleted < completed && 1.0 > progress ) {
			// reset animation so it can be played again
			animation.reset();
			animation.start();
		}
	}
}
