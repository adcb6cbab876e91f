package app.anim;

/**
 * Utility class for notifying {@link AnimationListener}s about
 * {@link AnimationEvent}s.
 */
class ListenerNotifier
	implements Runnable
{
	private final AnimationListener[] listeners;
	private final AnimationEvent event;
	private final Timeline timeline;
	
	ListenerNotifier(
		Timeline t, AnimationListener[] l, AnimationEvent e )
	{
		super();
		timeline = t;
		listeners = l;
		event = e;
	}

	// interface java.lang.Runnable ////////////////////////////////////////////

	public void run() {
		// Listeners are called in array order on the thread running this task. An exception from
		// one stops the rest.
		for( int i = 0, len = listeners.length; i < len; ++i ) {
			listeners[ i ].handle( event );
		}
	} // Runnable.run
}
