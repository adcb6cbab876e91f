package app.overlay;

import app.geom.Distance;

/**
 * An alignment point that is attached to an object.
 *
 *
 */
final class ObjectSnap extends PortPoint {

	/** The object that this point needs to paint the location of. */
	private final NodePort owner;

	/**
	 * Creates a new point that updates its owner.
	 *
	 * @param owner the object that this point belongs to, may be null.
	 * @param me the locator passed on to the base point.
	 * @param direction the location of this point.
	 * @param portAngle the port position of this point.
	 */
	ObjectSnap(NodePort owner, AnchorLocator me, Distance direction, byte portAngle) {
		super(me, direction, portAngle);
		this.owner = owner;
	}

	/**
	 * Converts the coordinates to model coordinates using the owner's mapper.
	 *
	 * @param x the x coordinate to translate to model.
	 * @param y the y coordinate to translate to model.
	 * @return the model coordinates.
	 */
	Distance toModel(double x, double y) {
		// Needs a non-null owner; callers should check hasOwner first.
		CoordinateMapper fts = owner.getModel();
		// Converts twice: first relative to the owner's connection end, then that result relative
		// to the owner itself.
		return fts.map(owner, toOwnerPoint(x, y));
	}

	/**
	 * Determines if the <tt>toModel</tt> routine will work.
	 *
	 * @return true if we have an owner.
	 */
	boolean hasOwner() {
		return owner != null;
	}

	/**
	 * Moves the point and updates the owner's point, if there is an owner.
	 *
	 * @param x the x coordinate to update to.
	 * @param y the y coordinate to update to.
	 */
	public void moveTo(double x, double y) {
		// The base point always moves. The owner is updated only when one exists.
		super.moveTo(x, y);
		if(hasOwner()) {
			owner.setPoint(toOwnerPoint(x, y));
		}
	}

	/**
	 * Maps view x,y to model coordinates, then through the owner's mapper relative to its
	 * connection end. The owner must be non-null.
	 */
	private NodeProvider toOwnerPoint(double x, double y) {
		NodePort displayable = owner;
		CoordinateMapper fts = displayable.getModel();
		ConnectionEnd nc = displayable.getConnectionEnd();
		return fts.map(nc,
			new Distance(
				toModelX(x),
				toModelY(y)));
	}
}
