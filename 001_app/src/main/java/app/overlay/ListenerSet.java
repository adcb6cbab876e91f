package app.overlay;

/**
 * Single-method callback that receives ConnectionEnd values one at a time.
 */
public interface ListenerSet
{

	/**
	 * Accepts the given connection end.
	 */
	public abstract void accept(ConnectionEnd id);

}
