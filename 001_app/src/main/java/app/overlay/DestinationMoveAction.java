package app.overlay;

import app.view.Position;

/**
 * An action that moves the placer's mover to a destination
 * when it is deactivated.
 */
class DestinationMoveAction extends NoOpListener
{

	/** The placer with the edit state for this action. */
	private final SubtreePlacer placer;

	/** The destination coordinates. */
	private final Position destination;



	/**
	 * Creates a new action for a destination.
	 * @param placer the placer whose mover is moved
	 * @param position the destination that is applied when
	 *   this action is deactivated
	 */
	DestinationMoveAction(SubtreePlacer placer, Position position)
	{
		this.placer = placer;
		destination = position;
	}



	/**
	 * Applies the destination move.
	 */
	@Override
	public void deactivate()
	{
		// The coordinates are read from the position when the action is deactivated, not when it
		// was created.
		this.placer.mover.moveTo(this.destination.getX(),
			this.destination.getY());
	}


}
