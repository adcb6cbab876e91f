package app.overlay;

import java.awt.Graphics2D;

import app.geom.Distance;

/**
 * A guide at the space between two nodes (from..to) again beyond a node's side at: it shows both
 * spaces.
 */
class SideSorter extends ChildSorter {
	private final double side;

	SideSorter(byte kind, byte orientation, Distance anchor, double start, double end, Object value, double zoom, double from, double to, double side) {
		super(kind, orientation, anchor, start, end, value, zoom, from, to);
		this.side = side;
	}

	public void paint(Graphics2D g) {
		super.paint(g);
		paintSpace(g, side, getKind() == HORIZONTAL ? getAnchor().x : getAnchor().y);
	}
}
