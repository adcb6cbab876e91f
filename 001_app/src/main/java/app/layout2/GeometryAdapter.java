/*
 * Wraps an Orientation and passes each inner/outer point conversion straight to it.
 */
package app.layout2;

import app.geom.Distance;

/**
 * Delegates point conversions to an orientation.
 */
public final class GeometryAdapter {
	
	private final Orientation orientation;
		
	GeometryAdapter(Orientation orientation) {
		this.orientation = orientation;
	}
	
	public Distance toOuter(Distance point) {
		return orientation.toOuter(point);
	}
	
	public Distance toInner(Distance point) {
		return orientation.toInner(point);
	}
}
