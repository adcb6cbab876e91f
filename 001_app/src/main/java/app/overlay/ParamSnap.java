package app.overlay;

import java.awt.geom.Point2D;
import app.geom.Distance;

/**
 * A snap of one coordinate to a value: x when it is fixed, else y. It takes its axis only when no
 * stronger snap has taken it.
 */
class ParamSnap extends DistanceSnap {
	private final boolean isFixed;
	private final double snap;

	ParamSnap(double distance, Paintable target, boolean isFixed, double snap, Object data) {
		super(distance, target, data);
		this.isFixed = isFixed;
		this.snap = snap;
	}

	public byte snap(Distance draggedStart, Point2D.Double proposed, byte snapMode) {
		byte axis = isFixed ? MODE_X : MODE_Y;
		if ((snapMode & axis) != 0) {
			return snapMode;
		}
		if (isFixed) {
			proposed.x = snap;
		} else {
			proposed.y = snap;
		}
		return (byte) (snapMode | axis);
	}

	public boolean isConnected(Distance draggedStart, Distance proposed, byte snapMode) {
		return (isFixed ? proposed.x : proposed.y) == snap;
	}
}
