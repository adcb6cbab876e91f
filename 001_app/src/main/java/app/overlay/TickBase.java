package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import app.geom.Distance;

/** A guide shown as a tick from its anchor towards the part of its range inside a rectangle. */
abstract class TickBase extends RangeGuide implements ResizableElement, RectangleRenderer {

	TickBase(byte kind, byte orientation, Distance anchor, double start, double end, Object value, double zoom) {
		super(kind, orientation, anchor, start, end, value, zoom);
	}

	public Paintable createPainter(Rectangle2D bounds) {
		return new RectangleDrawable(this, bounds);
	}

	public void drawRectangle(Graphics2D g, Rectangle2D rectangle) {
		paintTick(g, rectangle);
	}

	public Rectangle boundsOf(Rectangle2D rectangle) {
		return expandBounds(rectangle);
	}

	/** The anchor with the rectangle, grown by the size of a cross. */
	protected Rectangle expandBounds(Rectangle2D rect) {
		Rectangle b = rect.getBounds();
		b.add(getAnchor().x, getAnchor().y);
		b.grow(3, 3);
		return b;
	}

	protected abstract void paintTick(Graphics2D g, Rectangle2D clip);

	/** A line with a cross at its end. */
	static void drawLine(Graphics2D g, double x1, double y1, double x2, double y2) {
		g.draw(new Line2D.Double(x1, y1, x2, y2));
		drawCross(g, x2, y2);
	}
}
