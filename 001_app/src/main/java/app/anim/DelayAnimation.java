package app.anim;

/**
 * An animation that does nothing, but can be used to represent the
 * specified duration. Such an animation could be added to a
 * {@link SequentialGroup} or {@link AnimationGroup}.
 */
final class DelayAnimation
	implements Animation
{
	private final long duration;
	
	/**
	 * Constructs a new DelayAnimation with the specified duration
	 * as delay.  
	 * @param d the duration in ms
	 */
	DelayAnimation( long d ) {
		super();
		duration = d;
	}

	// interface Animation ///////////////////////////////////////////////

	public void start() { }

	/**
	 * All callbacks are no-ops. Only the duration counts: it takes up time in a sequence or raises
	 * a parallel group's longest duration.
	 */
	public void setProgress( double progress ) { }

	public void reset() { }

	public long getDuration() {
		return duration;
	}
}
