package app.anim;

import java.util.ArrayList;
import java.util.List;

/**
 * Skeletal implementation for {@link AnimationContainer} implementations.
 */
abstract class AnimationGroup
	implements AnimationContainer
{
	/**
	 * Reference to the child animations. This collection contains entries of
	 * type {@link Animation}.
	 */
	/* package */ List children;
	
	/**
	 * Flag indicating that child animations may not be added or removed.
	 */
	/* package */ boolean locked;
	
	/**
	 * Flag indicating that the children changed since the duration was
	 * last computed.
	 */
	/* package */ boolean dirty;
	
	/**
	 * Constructs a new animation group.
	 */
	protected AnimationGroup() {
		super();
		
		// Duplicates are kept in this list, so a child added twice counts twice in the subclasses'
		// getDuration.
		children = new ArrayList( 2 );
		locked = false;
		dirty = false;
	}
	
	/**
	 * Indicates that this animation container is empty. This method returns
	 * <code>true</code> iff this container contains no animations.
	 * 
	 * @return <code>true</code> iff this container contains no animations.
	 */
	public boolean isEmpty() {
		return children.isEmpty();
	}
	
	/**
	 * Adds the specified child animation to this container.
	 * 
	 * @param animation The animation to add.
	 */
	public void add( Animation animation )
	{
		// Subclasses set locked in start and clear it in reset, so the child list cannot change
		// while playing. A null argument is silently ignored.
		if( locked ) throw new IllegalStateException();
		if( null == animation ) return;
		
		children.add( animation );
		dirty = true;
	}
	
	/**
	 * Removes the specified animation from this container.
	 * 
	 * @param animation The animation to remove.
	 */
	public void remove( Animation animation )
	{
		if( locked ) throw new IllegalStateException();
		if( null == animation ) return;
		
		// Removes only the first equal entry, and dirty is set even if nothing was removed.
		children.remove( animation );
		dirty = true;
	} // remove
}
