package app.anim;

import java.util.Iterator;

/**
 * Sequential group of animations arranged in the order in which
 * they have been added and not overlapping in time. All animations
 * are started when the group is started.
 */
final class OrderedSequentialGroup
	extends SequentialGroup
{
	/**
	 * Constructs a new OrderedSequentialGroup.
	 */
	/* package */ OrderedSequentialGroup() {
		super();
	}

	// interface Animation /////////////////////////////////////////////

	public void start() {
        // Locks before the empty check, so an empty group also rejects add and remove until reset.
        locked = true;
		if( children.isEmpty() ) {
			return; // early exit for empty groups
		}
		
		// initialize internal state
		super.start();
		
		// start all animations
		for( Iterator i = children.iterator(); i.hasNext(); ) {
			// Every child is started up front, and advancing only moves the current pointer.
			Animation a = (Animation) i.next();
			a.start();
		}
	} // start

	public void setProgress( double p ) {
		if( children.isEmpty() ) {
			return; // early exit for empty groups
		}
		
		// move to the next animation if the animation has been finished
	    while( p> progress && iterator.hasNext() ) {
	    	// assign the full progress (1.0) to the current animation,
            // unless it already received it
			if( 1.0 > lastProgress ) {
				current.setProgress( 1.0 );
			}
			// The loop uses a strict >, so at p exactly equal to a child's end that child stays
			// current.
			advance();
	    }

		// delegate the progress of the current animation to
		// SequentialGroup
		super.setProgress( p );
	} // setProgress

	public void reset() {

		if (children.isEmpty()) {
			locked = false;
			return; // early exit for empty groups
		}

		// reset animations
		for (Iterator i = children.iterator(); i.hasNext();) {
			// All children are reset, since all were started.
			Animation animation = (Animation) i.next();
			animation.reset();
		}

		// default: resets the state
		super.reset();
		locked = false;
	}
}
