package app.overlay;

import app.geom.Distance;

/**
 * An endpoint that is based on a bend, that can be moved around by moving
 * the handle's location.
 *
 */
public final class MovableHandle extends Endpoint {

	/**
	 * The layer that this movable handle accesses in order to control its
	 * position.
	 */
	private Bend layer;

	/**
	 * Creates a new vertex from the specified point and layer.
	 *
	 * @param layer the layer to modify.
	 * @param location the initial location.
	 * @param portPosition the position on the node that this point is attached to.
	 */
	public MovableHandle(Bend layer, Distance location, byte portPosition) {
		super(location, portPosition);
		this.layer = layer;
	}

	public Bend getLayer() {
		return layer;
	}

	/**
	 * Converts to model coordinates and writes only to the layer. super.moveTo is not called, so
	 * the endpoint's own location is not updated here.
	 */
	public void moveTo(double x, double y) {
		layer.setPosition(toModelX(x), toModelY(y));
	}

}
