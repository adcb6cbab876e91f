package layout.ports.placement;

import app.layout2.PortConstraint;

/**
 * Port constraint tests of the layered layout's placement.
 */
final class PortConstraintUtil {
	private PortConstraintUtil() {
	}

	/**
	 * Whether the constraint fixes where the arc meets its node (a strong constraint).
	 */
	static boolean isFixed(PortConstraint constraint) {
		return constraint != null && constraint.isStrong();
	}
}
