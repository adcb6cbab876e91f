/*
 * Mutable settings for a route backbone. They hold the source and target queries, a minimum
 * segment length that defaults to 100, and enabled and order-preserving flags that both default to
 * true.
 */
package app.graph.route;

import app.geom.RouteQuery;

public class BackboneSettings {
	
	private RouteQuery source;
	private RouteQuery target;

	private double minSegmentLength = 100.0;

	private boolean enabled = true;
	private boolean preserveOrder = true;

	public RouteQuery getSource() {
		return source;
	}

	public void setSource(RouteQuery source) {
		this.source = source;
	}

	public RouteQuery getTarget() {
		return target;
	}

	/**
	 * Package-private, unlike setSource, so only classes in this package can change the target.
	 */
	void setTarget(RouteQuery target) {
		this.target = target;
	}

	public double getMinSegmentLength() {
		return minSegmentLength;
	}

	public void setMinSegmentLength(double minSegmentLength) {
		// Values below 1 are rejected: 1.0 is accepted and 0.5 throws.
		if (minSegmentLength < 1) {
			throw new IllegalArgumentException(
					"Invalid minimum backbone segment length: "
							+ minSegmentLength);
		}

		this.minSegmentLength = minSegmentLength;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isPreserveOrder() {
		return preserveOrder;
	}

	public void setPreserveOrder(boolean preserveOrder) {
		this.preserveOrder = preserveOrder;
	}
}
