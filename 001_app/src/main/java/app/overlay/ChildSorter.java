package app.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import app.geom.Distance;

/** A guide in the middle of the space between two nodes; it also shows that space, from..to. */
class ChildSorter extends RangeGuide {
	private final double from;
	private final double to;

	ChildSorter(byte kind, byte orientation, Distance anchor, double start, double end, Object value, double zoom, double from, double to) {
		super(kind, orientation, anchor, start, end, value, zoom);
		this.from = from;
		this.to = to;
	}

	public void paint(Graphics2D g) {
		super.paint(g);
		paintSpace(g, from, to);
	}

	/** A line over the space between two values on the guide's axis, at the anchor. */
	void paintSpace(Graphics2D g, double a, double b) {
		Distance p = getAnchor();
		g.draw(getKind() == HORIZONTAL ? new Line2D.Double(a, p.y, b, p.y) : new Line2D.Double(p.x, a, p.x, b));
	}
}
