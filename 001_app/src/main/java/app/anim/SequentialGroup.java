package app.anim;

import java.util.Iterator;

/**
 * Base class for sequential animation groups, providing common
 * functionality for ordered sequential groups as well as for step
 * sequential groups.
 */
abstract class SequentialGroup
	extends AnimationGroup
{
	/**
	 * The total duration of this group in milliseconds.
	 */
	protected long totalDuration;
	
	/**
	 * The summed duration of the animations reached so far in milliseconds.
	 */
	protected long elapsed;
	
	/**
	 * Iterator over the animations of this SequentialGroup.
	 */
	protected Iterator iterator;
	
	/**
	 * Reference to the current animation that is performed
	 * in this SequentialGroup.
	 */
	protected Animation current;
	
	/**
	 * The group progress at which the current animation begins.
	 */
	protected double previousProgress;
	
	/**
	 * The group progress at which the current animation ends.
	 */
	protected double progress;
	
	/**
	 * The fraction of the total duration taken by the current animation.
	 */
	protected double scale;
	
	/**
	 * The progress that the current animation was last set to.
	 */
	protected double lastProgress;
	
	/**
	 * Constructs a new SequentialGroup.
	 */
	protected SequentialGroup() {
		super();
		
		totalDuration = 0L;
		elapsed = 0L;
		iterator = null;
		current = null;
		scale = 1.0;
		previousProgress = 0.0;
		progress = 0.0;
		lastProgress = 0.0;
	}

	// interface Animation ///////////////////////////////////////////////////
	
	public void start() {
		// resetState leaves the cached totalDuration alone, since it depends only on the children.
		resetState();
		
		// switch to first animation
		iterator = children.iterator();
		advance();
	}

	public void setProgress( double p ) {

		// This local shadows the field progress, which holds where the current child ends.
		final double progress;
		// E.g. children of 200, 300 and 500 ms: the second spans 0.2..0.5 with scale 0.3, so p =
		// 0.35 maps to 0.5. A zero-duration child gets 1.0.
		if( p < 1.0 ) {
			// default: progress of current animation is progress of this
			// animation mapped into the range 0..1
			progress = 0.0 < scale ?
					( p - previousProgress ) / scale : 1.0;
		}
		else { // p >= 1.0
			progress = 1.0;
		}
		// assign the specified progress to the current animation
		if( 1.0 < progress ) {
			current.setProgress( 1.0 );
			lastProgress = 1.0;
		}
		else {
			// clamp progress at 0
			final double clamped = 0.0 > progress ? 0.0 : progress;
			current.setProgress( clamped );
			lastProgress = clamped;
		}
	}

	public void reset() {
		resetState();
	}

	public long getDuration() {
		if( dirty ) {
			totalDuration = 0L;
			
			// compute total duration as sum of all animation durations
			for( Iterator i = children.iterator(); i.hasNext(); ) {
				Animation a = (Animation) i.next();
				totalDuration += a.getDuration();
			}
			dirty = false;
		}
		return totalDuration;
	}

	/**
	 * Sets the current animation to the next one.
	 */
	void advance() {
		// Throws NoSuchElementException past the last child. Callers check hasNext, and subclasses
		// start only non-empty groups.
		current = (Animation) iterator.next();

		// update elapsed time, scale, and previous progress
		final long currentDuration = current.getDuration();
		elapsed += currentDuration;

		final long duration = getDuration();

		// share of the total duration taken by the current animation
		scale = (currentDuration == duration) ? 1.0
				: ((double) currentDuration) / duration;
		previousProgress = progress;
		// The last child ends at exactly 1.0, so rounding in elapsed / duration cannot leave the
		// group short of its end.
		progress = ( elapsed == duration ) ? 1.0 :
			( ( (double) elapsed ) / duration );
	}

	private void resetState() {
		iterator = null;
		current = null;
		elapsed = 0L;
		scale = 1.0;
		previousProgress = 0.0;
		progress = 0.0;
		lastProgress = 0.0;
	}
}
