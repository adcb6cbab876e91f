package app.overlay;

import app.geom.Distance;

/**
 * A snap whose paint target is offset by the difference between the given
 * point and the router's position.
 */
class OffsetSnap extends ParamSnap {

	/** The anchor that instantiated this instance. */
	private final SortedAnchor owner;

	OffsetSnap(SortedAnchor owner, double ed, Paintable target, boolean isFixed, double snap, Object data) {
		super(ed, target, isFixed, snap, data);
		this.owner = owner;
	}

	/**
	 * Creates and returns a target that is offset by the difference of the
	 * router's position and the specified coordinate.
	 */
	public Paintable getTarget(RouterBase router, Distance d) {
		// The offset is d minus the router's position: router at (10,20) and d at (15,18) give
		// (5,-2). Unlike the base method, this needs non-null router and d. A new target is built
		// on every call.
		double deltaX = d.x - router.getPosition().x;
		double deltaY = d.y - router.getPosition().y;
		return new NodeStore(this, deltaX, deltaY);
	}

	static SortedAnchor getOwner(OffsetSnap snap) {
		return snap.owner;
	}

}
