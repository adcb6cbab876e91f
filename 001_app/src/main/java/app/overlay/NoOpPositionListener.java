package app.overlay;

import app.config.PositionListener;

/**
 * Position listener that ignores all notifications.
 */
class NoOpPositionListener implements PositionListener
{

	/**
	 * @see PositionListener#setX(double)
	 */
	public void setX(double deltaX)
	{
	}

	/**
	 * @see PositionListener#setY(double)
	 */
	public void setY(double deltaY)
	{
	}

}
