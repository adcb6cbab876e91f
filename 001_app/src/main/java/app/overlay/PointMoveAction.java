package app.overlay;

import app.view.Position;

/**
 * An action that restores the initial coordinates of a connection
 * end and removes its highlight when it is deactivated.
 * @see ConnectionEnd#setHighlighted
 * @see ConnectionEnd#setCoordinates
 */
final class PointMoveAction extends NoOpListener
	implements Position
{

	/** The placer with the edit state for this action. */
	private final SubtreePlacer placer;

	/** The initial x-coordinate that is to be restored. */
	private final double x;

	/** The initial y-coordinate that is to be restored. */
	private final double y;

	/** The connection end whose point is moved. */
	private final ConnectionEnd point;



	/**
	 * Creates a new action for a specified end point,
	 * remembering its initial position.
	 * @param placer the placer with the logical state for the
	 *  animation
	 * @param point the connection end whose point will eventually move
	 */
	PointMoveAction(SubtreePlacer placer, ConnectionEnd point)
	{
		this.placer = placer;
		// Coordinates are captured at construction, so deactivate restores the position the point
		// had then.
		this.x = point.getX();
		this.y = point.getY();
		this.point = point;
	}



	/**
	 * Implicitly defined by the state of the end point.
	 */
	public double getX()
	{
		// Always returns 0, whatever the position of the point.
		return 0.0;
	}



	/**
	 * Implicitly defined by the state of the end point.
	 */
	public double getY()
	{
		return 0;
	}



	/**
	 * Restores the position of the point and removes its highlight.
	 */
	public void deactivate()
	{
		// The coordinates are restored before the highlight is removed.
		this.point.setCoordinates(this.x, this.y);
		this.point.setHighlighted(false);
	}


}
