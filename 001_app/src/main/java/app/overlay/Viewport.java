package app.overlay;

import java.awt.Graphics2D;

/**
 * Defines the painting operations for an item.
 */
public interface Viewport {

	/**
	 * Paints for the specified item.
	 *
	 * @param c the item to paint for.
	 * @param g2 the graphics to use for painting.
	 */
	public void paint(ConnectionEnd c, Graphics2D g2);

	/**
	 * Paints the overlay for the specified item.
	 *
	 * @param c the item to render for.
	 * @param g2 the graphics to render with.
	 */
	public void paintOverlay(ConnectionEnd c, Graphics2D g2);

}
