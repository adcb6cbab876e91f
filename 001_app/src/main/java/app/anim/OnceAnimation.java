package app.anim;

/**
 * Wrapper that starts and resets the wrapped animation
 * at most once per start / reset cycle.
 * 
 */
final class OnceAnimation
	implements Animation
{
	private final Animation wrapped;
	private boolean started;
	
	OnceAnimation( Animation a ) {
		super();
		wrapped = a;
		started = false;
	}

	// interface Animation ///////////////////////////////////////////

	public void start() {
		// Further start calls are ignored until reset. setProgress is forwarded whether or not the
		// wrapped animation was started.
		if( !started ) {
			wrapped.start();
			started = true;
		}
	}

	public void setProgress( double progress ) {
		wrapped.setProgress( progress );
	}

	public void reset() {
		if( started ) {
			wrapped.reset();
			started = false;
		}
	}

	public long getDuration() {
		return wrapped.getDuration();
	}
}
