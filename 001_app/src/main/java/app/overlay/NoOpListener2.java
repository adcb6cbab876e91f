package app.overlay;

import app.config.PositionListener;

/**
 * Position listener that ignores all notifications.
 */
class NoOpListener2 implements PositionListener
{

	/**
	 * @see PositionListener#moved(double)
	 */
	public void moved(double deltaX)
	{
	}

	/**
	 * @see PositionListener#resized(double)
	 */
	public void resized(double deltaY)
	{
	}

}
