package app.overlay;

import app.geom.Distance;

/** The end of an edge path at a port: its locator and where it lies. */
class PortPoint extends Endpoint {
	private final AnchorLocator locator;

	PortPoint(AnchorLocator locator, Distance point, byte mode) {
		super(point, mode);
		this.locator = locator;
	}

	public AnchorLocator getLocator() {
		return locator;
	}
}
