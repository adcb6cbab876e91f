package app.overlay;

import java.awt.geom.Rectangle2D;

/** A guide that is shown fitted to a rectangle, e.g. the bounds of the node it snaps. */
interface ResizableElement {
	Paintable createPainter(Rectangle2D bounds);
}
