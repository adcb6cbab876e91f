package app.overlay;

import java.awt.geom.Point2D;
import app.geom.Distance;

class FixedAxisSnap extends DistanceSnap {

	// to remember if this snapper is currently active.
	boolean active;

	// a backref to the index used to create this instance.
	private final Index index;

	/**
	 * Creates a new snapper that snaps to the y coordinate of the index.
	 *
	 * @param index the index providing the position to snap to.
	 * @param snapDistance the snap distance.
	 * @param displayable the paint target of this snap.
	 */
	FixedAxisSnap(Index index, double snapDistance, Paintable displayable) {
		super(snapDistance, displayable);
		this.index = index;
	}

	/**
	 * True only after an active snap, when the point lies on the index's y line but not at the
	 * index's own x.
	 */
	public boolean isConnected(Distance draggedStart, Distance proposed, byte mode) {
		return active && proposed.x != index.getPosition().x && proposed.y == index.getPosition().y;
	}

	/**
	 * Moves the proposed point onto the y coordinate of the index position
	 * and adds the y mode; the snap is active, and moves y, only if y was not snapped yet.
	 */
	public byte snap(Distance draggedStart, Point2D.Double proposed, byte mode) {
		// Active only if no earlier snap took y; only then is the y overwritten. MODE_Y is added
		// either way.
		active = (mode & MODE_Y) == 0;
		if(active) {
			proposed.y = index.getPosition().y;
		}
		return (byte)(mode | MODE_Y);
	}

}
