package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/** Paints an alignment event's line from its standing point to its moving point, moved by (dx, dy). */
class NodeStore implements Paintable {
	private final OffsetSnap snap;
	private final double dx;
	private final double dy;

	NodeStore(OffsetSnap snap, double dx, double dy) {
		this.snap = snap;
		this.dx = dx;
		this.dy = dy;
	}

	private Line2D line() {
		SortedAnchor a = OffsetSnap.getOwner(snap);
		return new Line2D.Double(a.start.point().x, a.start.point().y, a.end.projectX(dx), a.end.projectY(dy));
	}

	public void paint(Graphics2D g) {
		Line2D l = line();
		g.draw(l);
		RangeGuide.drawCross(g, l.getX2(), l.getY2());
	}

	public Rectangle getBounds() {
		Rectangle r = line().getBounds();
		r.grow(10, 10);
		return r;
	}
}
