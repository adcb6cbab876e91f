package app.overlay;

import java.awt.geom.Point2D;
import app.geom.Distance;

/** A snap that moves nothing and never holds: what a guide gives when it does not apply. */
class NoSnap extends DistanceSnap {
	NoSnap(double distance, Paintable target) {
		super(distance, target);
	}

	public byte snap(Distance draggedStart, Point2D.Double proposed, byte snapMode) {
		return snapMode;
	}

	public boolean isConnected(Distance draggedStart, Distance proposed, byte snapMode) {
		return false;
	}
}
