package app.overlay;

/**
 * Describes the interface that the Session classes must implement. 
 */

interface Session
{
	/**
	 * Begins the session.
	 */
	public abstract void begin();

	/**
	 * Ends the session.
	 */
	public abstract void end();
}
