package app.anim;

/**
 * Specifies a model for grouping animations.
 */
public interface AnimationContainer
	extends Animation
{
	/**
	 * Indicates that this animation container is empty. This method returns
	 * <code>true</code> iff this container contains no animations.
	 * 
	 * @return <code>true</code> iff this container contains no animations.
	 */
	public boolean isEmpty();
	
	/**
	 * Adds the specified child animation to this container.
	 * 
	 * @param a The animation to add.
	 */
	public void add( Animation a );
	
	/**
	 * Removes the specified animation from this container.
	 * 
	 * @param a The animation to remove.
	 */
	public void remove( Animation a );
}
