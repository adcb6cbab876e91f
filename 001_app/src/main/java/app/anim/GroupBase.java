package app.anim;

import java.util.Iterator;

/**
 * Skeletal implementation for weighted and parallel groups.
 *
 */
abstract class GroupBase
	extends AnimationGroup
{
	/**
	 * The total duration of this group in milliseconds.
	 */
	protected long duration;
	
	/**
	 * Constructs a new GroupBase.
	 */
	protected GroupBase() {
		super();
		duration = 0L;
	}

	// interface Animation /////////////////////////////////////////////////////
	
	public void reset() {
		// An empty group still unlocks, so children can be added again.
		if( children.isEmpty() ) {
			locked = false;
			return; // early exit for empty groups
		}
		
		// reset child animations (last to first)
		for( int i = children.size() - 1; 0 <= i; --i ) {
			Animation animation = (Animation) children.get( i );
			animation.reset();
		} // for
		locked = false;
	} // reset

	public long getDuration() {
		// The longest child duration is cached. Only add and remove set dirty, so a change in a
		// child's own duration is not picked up.
		if( dirty ) {
			duration = 0L;
			
			// find the animation with the longest duration
			for( Iterator i = children.iterator(); i.hasNext(); ) {
				Animation animation = (Animation) i.next();
				if( animation.getDuration() > duration ) {
					duration = animation.getDuration();
				} // if
			} // for
			dirty = false;
		} // if
		return duration;
	} // getDuration
}
