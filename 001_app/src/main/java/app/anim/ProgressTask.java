package app.anim;

/**
 * Timer task that notifies an animation about animation progress.
 * 
 */
final class ProgressTask
	implements Runnable
{
	private final Animation target;
	private double progress;
	
	/**
	 * Constructs a new ProgressTask for the specified animation.
	 * @param a the animation to notify
	 */
	public ProgressTask( Animation a ) {
		super();
		target = a;
		progress = 0.0;
	}
	
	/**
	 * @return the progress
	 */
	public double getProgress() {
		return progress;
	}
	
	/**
	 * @param p the progress to set
	 */
	public void setProgress( double p ) {
		this.progress = p;
	}

	// interface java.lang.Runnable ////////////////////////////////////////////

	public void run() {
		// Sends the value held when the task runs, so a setProgress made after scheduling still
		// changes what the target sees.
		target.setProgress( progress );
	}
}
