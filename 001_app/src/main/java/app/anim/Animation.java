package app.anim;

/**
 * An Animation controls the progress of a component's state over time.
 * <p />
 * Implementations are responsible for managing their own state:
 * <ul>
 * <li>They are started before progress is assigned.</li>
 * <li>They assign progress to one or more states or child animations.</li>
 * <li>They are able to reset their state.</li>
 * </ul>
 * Animation containers group animations and pass progress on to their
 * children.
 * <p />
 * Progress points lie in the range [0..1].
 * 
 */
public interface Animation
{
	/**
	 * Starts the animation.
	 */
	public void start();
	
	/**
	 * Sets the current progress in the range [0..1].
	 *  
	 * @param progress the relative progress in the range [0..1].
	 */
	public void setProgress( double progress );
	
	/**
	 * Resets the animation.
	 */
	public void reset();
	
	/**
	 * Provides access to the duration of an animation.
	 * 
	 * @return the duration in milliseconds.
	 */
	public long getDuration();
}
