package app.overlay;

import java.awt.Graphics2D;

/**
 * An interface that refines {@code Paintable} with
 * an additional paint callback.
 */
interface ExtendedPaintable extends Paintable
{

	/**
	 * Paints onto the specified graphics context.
	 * @param g the graphics context that is used for painting
	 */
	void paint2(final Graphics2D g);


}
