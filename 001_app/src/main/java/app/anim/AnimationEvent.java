package app.anim;

import java.util.EventObject;

/**
 * Part of the {@link AnimationListener} model.
 */
public class AnimationEvent
	extends EventObject
{
	public static final int STATE_IDLE = 0;
	public static final int STATE_FINISHED = 3;
	public static final int STATE_CANCELLED = 4;
	
	/**
	 * Any int is stored; the type is not checked against the STATE constants.
	 */
	private int type;

	/**
	 * Constructs a new AnimationEvent.
	 * 
	 * @param source the animation that triggered the event
	 * @param type the type of event
	 */
	public AnimationEvent( Object source, int type ) {
		super( source );
		this.type = type;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
}
