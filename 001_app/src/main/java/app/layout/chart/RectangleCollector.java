/*
 * Adds each span emitted by the SweepRouter superclass to the caller's list as a
 * Rectangle2D.Double, in the order the spans are emitted.
 */
package app.layout.chart;

import java.awt.geom.Rectangle2D;
import java.util.List;

class RectangleCollector extends SweepRouter {

	private final List rectangles;
	
	RectangleCollector(final RouterContext context, final List rectangles) {
		super(context);
		this.rectangles = rectangles;
	}

	protected void emitSpan(
		final double x, final double y, final double w, final double h) {
		rectangles.add(new Rectangle2D.Double(x, y, w, h));
	}
}
