package app.anim;

/**
 * Utility class that tracks the progress of an {@link Animation}
 * registered with a {@link Timeline} based on the system clock.
 * 
 */
final class AnimationClock
{
	private final Animation animation;
	private final Timeline timeline;
	private long durationMillis;
	private long startMillis;
		
	/**
	 * Constructs a new AnimationClock.
	 */
	AnimationClock( Timeline tg, Animation a ) {
		super();
		
		timeline = tg;
		animation = a;
		durationMillis = -1L;
		startMillis = -1L;
	}
		
	boolean tick() {
		// A negative startMillis marks the first tick, so timing begins there, not at
		// construction.
		if( 0 > startMillis ) {
			// 1st tick after animation start
			long duration = animation.getDuration();
			// Wall time is the duration divided by the timeline scale, e.g. 1000 ms at 2 gives 500
			// ms. Zero duration finishes on the first tick.
			durationMillis = 0 < duration ?
				 ((long) ( duration / Timeline.scaleOf( timeline ) ) ) : 0;
			startMillis = System.currentTimeMillis();
		} // if

		final double progress = 0 < durationMillis ?
			 ( ( (double) ( System.currentTimeMillis() - startMillis ) / durationMillis ) ) :
			 1.0;
		if( 1.0 > progress ) {
            animation.setProgress( progress );
            return false;
		}
		else {
			// Returns true only after the final 1.0 is delivered and the animation reset.
			animation.setProgress( 1.0 );
			animation.reset();
			return true;
		}
	} // tick
	
	static Animation animationOf( AnimationClock c ) {
		return c.animation;
	}
}
