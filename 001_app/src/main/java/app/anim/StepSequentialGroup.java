package app.anim;

/**
 * Sequential group of animations arranged in the order in which
 * they have been added and not overlapping in time. Unlike
 * {@link OrderedSequentialGroup}, each animation is only started
 * when the group steps to it and is reset when the group leaves it.
 * 
 */
final class StepSequentialGroup
	extends SequentialGroup
{
	/**
	 * Constructs a new StepSequentialGroup.
	 */
	/* package */ StepSequentialGroup() {
		super();
	}

	// interface Animation ///////////////////////////////////////////////////
	
	public void start() {
        // Locks even when empty. Only the first child is started here, and later ones when the
        // group steps to them.
        locked = true;
        if( children.isEmpty() ) {
        	return; // early exit for empty groups
        }

        // initializes internal state
        super.start();

        // starts the first animation
        current.start();
    } // start

	public void setProgress( double p ) {
		if( children.isEmpty() ) {
			return; // early exit for empty groups
		}
		
        // advance to the next animation while the progress has reached
        // the end of the current animation
	    while( p >= progress && iterator.hasNext() ) {
	    	// assign the full progress (1.0) to the current animation,
            // unless it already received it
			if( 1.0 > lastProgress ) {
				current.setProgress( 1.0 );
			}
			
		    // reset the current animation before the next one is started
			current.reset();
			// The loop uses >=, so at p exactly equal to a child's end the group already moves to
			// the next child.
			advance();
			current.start();
	    } // while
	        
        // delegate the progress of the current animation to
        // SequentialGroup
        super.setProgress( p );
	} // setProgress
	
	/**
	 * Only the current child needs resetting, because each earlier child was reset when the group
	 * left it.
	 */
	public void reset() {
        if( children.isEmpty() ) {
        	locked = false;
            return; // early exit for empty groups
        }
        
        // reset current child
        if( current != null ) {
        	current.reset();
        }
        
        // default: resets the state
        super.reset();
        locked = false;
    } // reset
}
