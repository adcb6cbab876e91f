/*
 * Turns each pair of overlapping items reported by a sweep into routing decisions for a
 * ConstraintRouter. A pair is either two RouteItems, a RouteItem with another SweepHandler, or a
 * pair with no RouteItem. A RouteItem may be committed, its arc's OrthogonalBase may be marked
 * routed, or the choice may be put off by adding a listener to a RouteEdge and recording that
 * edge. Capacities on the OrthogonalBase gate most branches, and fixed items are never committed
 * here.
 */
package app.layout.chart;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.PairListener;
import app.geom.Rect;
import app.geom.SweepHandler;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.Node;
import java.util.ArrayList;

class ConstraintCollector implements PairListener {
	
	private final ConstraintRouter router;
	/**
	 * Holds RouteEdges that were given a listener. An edge is appended each time it appears in a
	 * pair, so it can be listed more than once, and getCollected returns this same list.
	 */
	private final ArrayList collected;
	
	private ConstraintCollector(ConstraintRouter r) {
		router = r;
		collected = new ArrayList();
	}

	ArrayList getCollected() {
		return collected;
	}
	
	public void accept(Object p1, Object p2) {
		RouteItem info = null;
		RouteItem otherInfo = null;
		SweepHandler other = null;
		// Only the RouteItem side is kept as info. If p1 is one and p2 is not, p2 must be a
		// SweepHandler or the cast throws. When neither is a RouteItem, info stays null and only
		// the RouteEdge handling at the end runs.
		if (p1 instanceof RouteItem) {
			info = (RouteItem) p1;
			if (p2 instanceof RouteItem) {
				otherInfo = (RouteItem) p2;
			} else {
				other = (SweepHandler) p2;
			}
		} else if (p2 instanceof RouteItem) {
			info = (RouteItem) p2;
			other = (SweepHandler) p1;
		}
		if (info != null && otherInfo != null) {
			if (ConstraintRouter.isFixed(router, info) || ConstraintRouter.isFixed(router, otherInfo))
				return;
			if (!info.isSegment() && !otherInfo.isSegment())
				return;
			// Two pieces of one arc are never committed. At most the arc's base is marked routed,
			// and only when it has forward capacity and the pieces are blocked.
			if (info.getArc() == otherInfo.getArc()) {
				OrthogonalBase base = router.baseOf(info.getArc());
				boolean hasCapacity = base.capacityForward() > 0.0D;
				if (!hasCapacity)
					return;
				if (isBlocked(info, otherInfo)) {
					base.setRouted(true);
				}
				return;
			}
			if (!ConstraintRouter.canPair(router, info, otherInfo)) {
				return;
			}
			// Commits otherInfo when info is not a segment or info's arc has more paths, and
			// commits info otherwise. For example, path counts of 3 against 2 commit otherInfo,
			// and equal counts commit info.
			if (otherInfo.isSegment()) {
				if (!info.isSegment()
						|| router.pathsOf(info.getArc()).length > router.pathsOf(otherInfo.getArc()).length) {
					ConstraintRouter.commit(router, otherInfo);
					return;
				}
			}
			ConstraintRouter.commit(router, info);
			return;
		}
		if (info != null && other != null) {
			if (!info.isSegment() || ConstraintRouter.isFixed(router, info))
				return;
			OrthogonalBase base = router.baseOf(info.getArc());
			if (other instanceof NodeLink) {
				NodeLink sidei = (NodeLink) other;
				Arc fi = info.getArc();
				boolean isReversed = NodeLink.isReversed(sidei);
				// Reversed links are checked against backward capacity. The non-reversed case
				// below uses up capacity with the end-rectangle test, or right capacity with the
				// side-port test.
				if (isReversed) {
					boolean hasCapacity = base.capacityBackward() > 0.0D;
					Rect endSpace = sidei.getEnd();
					boolean adjacentSource = fi.getSource() == NodeLink.nodeOf(sidei);
					boolean adjacentTarget = fi.getTarget() == NodeLink.nodeOf(sidei);
					if (adjacentSource && adjacentTarget) {
						if (!hasCapacity) {
							return;
						}
						if (canRouteThrough(info, sidei, false)) {
							ConstraintRouter.commit(router, info);
						}
						return;
					}
					if (adjacentSource || adjacentTarget) {
						if (!hasCapacity) {
							return;
						}
						Node adjacent = adjacentSource ? fi.getTarget() : fi.getSource();
						if (!ConstraintRouter.nodeFits(router, adjacent, endSpace)) {
							if (canRouteThrough(info, sidei, false)) {
								ConstraintRouter.commit(router, info);
							}
							return;
						}
						if (base.isSaturated() && !ConstraintRouter.isClear(router, endSpace, info))
							ConstraintRouter.commit(router, info);
						return;
					}
					// Only classification results 0 and 2 can lead to a commit; any other value
					// returns without one.
					int kt = ConstraintRouter.classify(router, fi, endSpace);
					if (kt == 0) {
						if (!hasCapacity)
							return;
						if (!ConstraintRouter.isClear(router, endSpace, info))
							ConstraintRouter.commit(router, info);
						return;
					}
					if (kt == 2 && (hasCapacity && canRouteThrough(info, sidei, false)
							|| (base.capacityLeft() > 0.0D && canRouteThrough(info, sidei, true)))) {
						ConstraintRouter.commit(router, info);
					}
					return;
				}
				if (base.capacityUp() > 0.0D && canRouteThrough(info, sidei, false)
						|| (base.capacityRight() > 0.0D && canRouteThrough(info, sidei, true))) {
					ConstraintRouter.commit(router, info);
				}
				return;
			}
			if (other instanceof RouteEdge) {
				boolean hasCapacity = base.capacityEdge() > 0.0D;
				if (!hasCapacity)
					return;
				collected.add(other);
				RouteEdge ledge = (RouteEdge) other;
				ledge.addListener(info);
				return;
			}
			if (other instanceof GraphElementRef) {
				boolean hasCapacity = base.capacityCross() > 0.0D;
				if (hasCapacity && passesConstraint(info, (GraphElementRef) other)) {
					ConstraintRouter.commit(router, info);
					return;
				}
			}
			return;
		}
		// With no RouteItem in the pair, each RouteEdge side gets the opposite object as its
		// listener, so two RouteEdges register each other.
		if (p1 instanceof RouteEdge) {
			collected.add(p1);
			RouteEdge ledge = (RouteEdge) p1;
			ledge.addListener((SweepHandler) p2);
		}
		if (p2 instanceof RouteEdge) {
			collected.add(p2);
			RouteEdge ledge = (RouteEdge) p2;
			ledge.addListener((SweepHandler) p1);
		}
	}
	
	/**
	 * Indices that differ by at most one count as adjacent, for example 4 and 5, but not 4 and 6.
	 */
	private boolean isAdjacent(RouteItem info, RouteItem otherInfo) {
		return Math.abs(RouteItem.indexOf(info) - RouteItem.indexOf(otherInfo))<=1;
	}
	
	/**
	 * Returns true only when the items are not adjacent, a link exists between their sweeps, and
	 * none of the four sweep endpoints is clear of that link.
	 */
	private boolean isBlocked(RouteItem info, RouteItem otherInfo) {
		if (isAdjacent(info, otherInfo))
			return false;
		SweepInput sweep1 = RouteItem.sweepOf(info);
		SweepInput sweep2 = RouteItem.sweepOf(otherInfo);
		Distance link = SweepInput.between(sweep1, sweep2);
		if (link == null)
			return false;
		return !ConstraintRouter.isClearOf(router, link, sweep1.getFirst()) && !ConstraintRouter.isClearOf(router, link, sweep1.getSecond())
				&& !ConstraintRouter.isClearOf(router, link, sweep2.getFirst()) && !ConstraintRouter.isClearOf(router, link, sweep2.getSecond());
	}
	
	/**
	 * An anchored end at this node is decided only by the router's rules for that end. Otherwise
	 * the sweep must cover the link's end rectangle. For side ports the start rectangle also
	 * counts, except that a kind-2 arc is refused when the node is one of its endpoints.
	 */
	private boolean canRouteThrough(RouteItem info, NodeLink sidei, boolean isSidePort) {
		Arc fi = info.getArc();
		Node ni = sidei.getNode();
		SweepInput sweep = info.getSweep();
		if (ConstraintRouter.sourceAnchored(router, info) && ni == fi.getSource()) {
			if (!ConstraintRouter.rules(router).blocks(fi, sweep, true) && ConstraintRouter.rules(router).acceptsEnd(fi, true))
				return true;
			return false;
		}
		if (ConstraintRouter.targetAnchored(router, info) && ni == fi.getTarget()) {
			if (!ConstraintRouter.rules(router).blocks(fi, sweep, false) && ConstraintRouter.rules(router).acceptsEnd(fi, false))
				return true;
			return false;
		}
		if (sweep.covers(sidei.getEnd()))
			return true;
		if (isSidePort && sweep.covers(sidei.getStart())) {
			int kt = router.kindOf(fi);
			if (kt != 2)
				return true;
			if (ni == fi.getSource() || ni == fi.getTarget())
				return false;
			return true;
		}
		return false;
	}
	
	private boolean passesConstraint(RouteItem info, GraphElementRef slot2) {
		return DoubleRect.overlaps(slot2.getBounds(), info.getSweep(), router.epsilon);
	}
}
