package app.anim;

import java.util.Iterator;

/**
 * Parallel group of animations.
 */
final class ParallelGroup
	extends GroupBase
{
	/**
	 * Constructs a new ParallelGroup.
	 */
	/* package */ ParallelGroup() {
		super();
	}

	// interface Animation /////////////////////////////////////////////////////

	public void start() {
		// Locks even when empty, so add and remove throw until reset.
		locked = true;
		if( children.isEmpty() ) {
			return; // early exit for empty groups
		}
		
		// start all children
		for( Iterator i = children.iterator(); i.hasNext(); ) {
			Animation a = (Animation) i.next();
			a.start();
		}
	}

	/**
	 * Every child gets the group progress unchanged, so each spans the whole group whatever its
	 * own duration.
	 */
	public void setProgress( double progress ) {
		if( children.isEmpty() ) {
			return; // early exit for empty groups
		}
		
		// pass progress notification to all children
		for( Iterator i = children.iterator(); i.hasNext(); ) {
			Animation a = (Animation) i.next();
			a.setProgress( progress );
		}
	}
}
