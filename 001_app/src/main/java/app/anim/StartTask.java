package app.anim;

/**
 * Timer task that activates the supported animation. 
 * 
 */
final class StartTask
	implements Runnable
{
	private final Animation animation;
	
	/**
	 * Constructs a new StartTask for the specified animation.
	 * @param a the animation to activate
	 */
	public StartTask( Animation a ) {
		super();
		animation = a;
	}

	// interface java.lang.Runnable ////////////////////////////////////////////

	public void run() {
		// Each run calls start again; a second start's effect depends on the animation.
		animation.start();
	}
}
