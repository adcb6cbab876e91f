package app.layout2;

import app.geom.Distance;
import app.graph.Arc;

/**
 * The end of an edge that no port candidate fits: its port constraint alone decides (a strong one
 * keeps the end where it was, a weak one only its side); with no constraint the end stays as it is.
 */
final class RouteFallback {
	private RouteFallback() {
	}

	static Distance defaultDistance(Arc edge, LayoutGraph g, boolean isSource) {
		return isSource ? g.getEdgeSourcePoint(edge) : g.getEdgeTargetPoint(edge);
	}

	static Router fallbackSlot(PortConstraint constraint, LayoutGraph g, Arc edge, boolean isSource, ListUtil lu) {
		if (constraint == null)
			return null;
		if (!constraint.isStrong())
			return Router.of(constraint);
		Distance at = (Distance) (isSource ? ListUtil.outDistances(lu) : ListUtil.inDistances(lu)).get(edge);
		if (at == null)
			at = defaultDistance(edge, g, isSource);
		return Router.of(at.x, at.y, constraint.getSide());
	}
}
