package app.overlay;

import java.awt.geom.Point2D;
import app.geom.Distance;

/**
 * The axis lock of a mainly vertical drag: moves the proposed point onto the x of the drag's
 * position. The counterpart of FixedAxisSnap, which holds y.
 */
class HorizontalGuide extends DistanceSnap {
	private final RouterBase index;
	private boolean active;

	HorizontalGuide(RouterBase index, double snapDistance, Paintable displayable) {
		super(snapDistance, displayable);
		this.index = index;
	}

	public byte snap(Distance draggedStart, Point2D.Double proposed, byte mode) {
		active = (mode & MODE_X) == 0;
		if (active) {
			proposed.x = index.getPosition().x;
		}
		return (byte) (mode | MODE_X);
	}

	public boolean isConnected(Distance draggedStart, Distance proposed, byte mode) {
		return active && proposed.x == index.getPosition().x && proposed.y != index.getPosition().y;
	}
}
