package app.anim;

/**
 * This class represents any entity that listens to animation events.
 */
public interface AnimationListener
{
	/**
	 * Invoked if an animation event occurred.
	 * 
	 * @param e The animation event.
	 */
	public void handle( AnimationEvent e );
}
