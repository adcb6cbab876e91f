package app.anim;

/**
 * Timer task that resets the supported animation.
 * 
 */
final class ResetTask
	implements Runnable
{
	private final Animation animation;
	
	/**
	 * Constructs a new ResetTask for the specified animation.
	 * @param a the animation to reset
	 */
	public ResetTask( Animation a ) {
		super();
		animation = a;
	}

	// interface java.lang.Runnable ////////////////////////////////////////////

	public void run() {
		// Keeps only the animation, so the same task can be run more than once.
		animation.reset();
	}
}
