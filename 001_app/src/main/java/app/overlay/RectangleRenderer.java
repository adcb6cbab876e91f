package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/** Paints something fitted to a rectangle, and tells the bounds of that painting. */
interface RectangleRenderer {
	void drawRectangle(Graphics2D g, Rectangle2D rectangle);

	Rectangle boundsOf(Rectangle2D rectangle);
}
