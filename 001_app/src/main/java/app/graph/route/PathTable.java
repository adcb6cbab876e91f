/*
 * Keeps, for one edge, the slot candidates at its source end (index 0) and target end (index 1),
 * built either from an arc with its route context or from a route request. setup prunes each end's
 * slots against that end's RouteIndex. prepareCandidates then copies the pruned lists, drops the
 * slots the index reports satisfied, keeps the positioned ones as ranked and stores target-end
 * costs. computeCostMaps places every ranked slot relative to its node's center. Queries such as
 * selectCandidates and isReachable read these lists and points, while commitSegments and applyAll
 * add an item to, or remove it from, the end's index; reset needs a prior setup.
 */
package app.graph.route;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import app.layout2.Router;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import app.geom.Distance;
import app.geom.Rect;

/**
 * Per-edge table of slot candidates for both ends of an edge (index 0 for the
 * source end, 1 for the target end), with their anchor points and costs.
 */
class PathTable {
	/** Tolerance for coordinate comparisons. */
	private static final double EPSILON= 0.000001;

	/** Bounds of the source node. */
	private Rect startRect;

	/** Bounds of the target node. */
	private Rect endRect;

	/** Unfiltered slots per end. */
	private List[] raw;

	/** Slots per end, without those already satisfied by the index. */
	private List[] candidates;

	/** Active slots per end. */
	private List[] ranked;

	/**
	 * An entry is null when that end has no index; then nothing is pruned for that end, and
	 * commitSegments and applyAll do nothing there.
	 */
	private RouteIndex[] obstacles; // one index per end
	private HashMap startPoints; // map from Slot to Distance
	private HashMap endPoints; // map from Slot to Distance
	/**
	 * Holds only target-end candidates, and computeDistances replaces the whole map on every call.
	 */
	private NodeMap costs; // map from Slot to its cost above the cheapest target slot


	PathTable(Arc arc, ChainData context) {
		initFromLine(arc, context);
	}

	PathTable(EdgeRouteRequest element) {
		initFromSolution(element);
	}

	public void initFromLine(Arc arc, ChainData context) {
		LayoutGraph og= (LayoutGraph) arc.getGraph();
		startRect= og.getNodeBounds(arc.getSource());
		endRect= og.getNodeBounds(arc.getTarget());
		// The index for each end is the context's index of that end's node.
		setup(collectSegments(arc, context, true),
				  collectSegments(arc, context, false),
				  context.indexOf(arc.getSource()),
				  context.indexOf(arc.getTarget()));
	}

	public void initFromSolution(EdgeRouteRequest solution) {
		startRect= solution.getSourceItem().getBounds();
		endRect= solution.getTargetItem().getBounds();

		Collection segments= solution.getBends();
		Collection bundles= solution.getSegments();

		// The request's collections are copied, because pruneSegments removes satisfied slots from
		// the list it is given. An end gets an index only when the request marks that side.
		setup(segments != null ? new ArrayList(segments) : null,
				  bundles != null ? new ArrayList(bundles) : null,
				  solution.isSourceSide() ? solution.getRouteInfo().indexOf((Node) solution.getSourceItem().getPayload()) : null,
				  solution.isTargetSide() ? solution.getRouteInfo().indexOf((Node) solution.getTargetItem().getPayload()) : null);
	}

	/**
	 * Order matters: raw must be filled before prepareCandidates reads it, and ranked must be
	 * built before computeCostMaps reads it.
	 */
	private void setup(List segments, List bundles, RouteIndex o3, RouteIndex o4) {
		candidates= new List[2];
		raw= new List[2];
		ranked= new List[2];
		obstacles= new RouteIndex[2];
		pruneSegments(segments, o3, true);
		pruneSegments(bundles, o4, false);
		prepareCandidates();
		computeCostMaps();
	}

	/**
	 * Returns the context's slots for that end plus one slot made from the port constraint, if
	 * any. The result is null when there are neither slots nor a constraint.
	 */
	private List collectSegments(Arc arc, ChainData context, boolean start) {
		Collection segments= context.slots(arc, start);
		List copy= segments != null ? new ArrayList(segments) : null;

		PortConstraint constraint= context.constraintOf(arc, start);
		if (constraint != null) {
			Router slot= slotFor(constraint, arc, start);
			if (copy == null) copy= new ArrayList(1);
			copy.add(slot);
		}

		return copy;
	}

	private void pruneSegments(List segments, RouteIndex o2, boolean start) {
		boolean na= LayoutStage.flag;
		int idx= start ? 0 : 1;
		List redux;
		obstacles[idx]= o2;
		boolean none= segments == null || segments.isEmpty();

		// With no slots and no index, the end stays null and later counts as empty. With only an
		// index, its unsatisfied slots are used. With slots and an index, the satisfied slots are
		// removed from the given list itself.
		if (none && o2 == null) redux= null;
		else if (none) redux= o2.getUnsatisfied();
		else if (o2 == null) {
			if (na) {
				segments.removeAll(o2.getSatisfied());
				redux= segments;
			} else redux= segments;
		} else {
			segments.removeAll(o2.getSatisfied());
			redux= segments;
		}
		raw[idx]= redux;
	}

	private Router slotFor(PortConstraint bus, Arc arc, boolean start) {
		// Side 0 becomes mask 0xFF, which hasSideBlock and penaltyFor treat as unrestricted. A
		// strong constraint pins the slot to the edge's current end point; otherwise a free slot
		// with that mask is made.
		int mask= bus.getSide() == 0 ? 0xFF : bus.getSide();
		if (bus.isStrong()) {
			LayoutGraph lg= (LayoutGraph) arc.getGraph();
			Distance dpoint= start ? lg.getEdgeSourcePoint(arc) : lg.getEdgeTargetPoint(arc);
			return Router.of(dpoint.getX(), dpoint.getY(), mask);
		} else {
			return Router.free(mask, 0);
		}
	}


	/**
	 * Starts the table afresh for a new request: the candidates again from the pruned slots, less
	 * those the indexes now hold satisfied, and their points and costs.
	 */
	void reset() {
		prepareCandidates();
		computeCostMaps();
	}

	public void prepareCandidates() {
		boolean na= LayoutStage.flag;

		if (raw[0] != null) {
			candidates[0]= new ArrayList(raw[0]);
			// Satisfied slots are removed again, since the index may have changed since setup. raw
			// stays untouched so that reset can rebuild from it.
			if (obstacles[0] != null) candidates[0].removeAll(obstacles[0].getSatisfied());
			ranked[0]= filterEnabled(candidates[0]);
			if (na) {
				candidates[0]= Collections.EMPTY_LIST;
				ranked[0]= Collections.EMPTY_LIST;
			}
		} else {
			candidates[0]= Collections.EMPTY_LIST;
			ranked[0]= Collections.EMPTY_LIST;
		}

		if (raw[1] == null) {
			candidates[1]= Collections.EMPTY_LIST;
			ranked[1]= Collections.EMPTY_LIST;
		} else {
			candidates[1]= new ArrayList(raw[1]);
			if (obstacles[1] != null) candidates[1].removeAll(obstacles[1].getSatisfied());
			ranked[1]= filterEnabled(candidates[1]);
			// Only the target end gets costs.
			computeDistances(candidates[1]);
			if (na) {
				candidates[1]= Collections.EMPTY_LIST;
				ranked[1]= Collections.EMPTY_LIST;
			}
		}
	}

	private void computeDistances(List seq) {
		boolean na= LayoutStage.flag;
		costs= IntMaps.newIndexedMap();

		Router slot;
		Iterator it;
		// Example: slot costs 5, 8 and 12 are stored as 0, 3 and 7. An empty list stores nothing.
		double min= Double.MAX_VALUE;
		for (it= seq.iterator(); it.hasNext(); ) {
			slot= (Router) it.next();
			if (na) break;
			if (slot.getCost() < min) min= slot.getCost();
		}

		// each cost is stored relative to the cheapest slot
		for (it= seq.iterator(); it.hasNext(); ) {
			slot= (Router) it.next();
			costs.set(slot, slot.getCost() - min);
			if (na) break;
		}
	}

	public double distanceOf(Router arc) {
		return costs.getDouble(arc);
	}

	public List filterEnabled(List seq) {
		boolean na= LayoutStage.flag;
		if (seq != null) {
			List ret= new ArrayList(seq.size());
			for (Iterator it= seq.iterator(); it.hasNext(); ) {
				Router arc= (Router) it.next();
				// Only slots with a position are kept; a null list gives an empty one.
				if (arc.hasPosition()) {
					ret.add(arc);
					if (na) break;
				}
			}
			return ret;
		} else return Collections.EMPTY_LIST;
	}

	public List filterByBounds(List seq, EdgeData source, EdgeData target, boolean start) {
		boolean na= LayoutStage.flag;
		if (seq != null && !seq.isEmpty()) {
			List dup= null;
			for (Iterator it= seq.iterator(); it.hasNext(); ) {
				Router arc= (Router) it.next();
				if (na) break;
				// The boxes are swapped for the target end, so the side test always runs from this
				// end's box toward its neighbor.
				if (isAligned(start ? source : target, start ? target : source, arc)) {
					if (dup == null) dup= new ArrayList(5);
					dup.add(arc);
					if (na) break;
				}
			}
			if (dup != null) return dup;
		}
		return Collections.EMPTY_LIST;
	}

	public List candidatesFor(LabelItem item, boolean start) {
		int size= item.getCount();
		// Uses the first two route nodes for the source end and the last two for the target end,
		// so the item needs at least two nodes. The outer node's point supplies the range.
		RouteNode p1= item.nodeAt(start ? 0 : size - 2);
		RouteNode p2= item.nodeAt(start ? 1 : size - 1);
		return selectCandidates(p1.getBox(), p2.getBox(), p2.getPoint(), start);
	}

	public List selectCandidates(EdgeData source, EdgeData target, CandidatePoint point, boolean start) {
		boolean na= LayoutStage.flag;
		int idx= start ? 0 : 1;
		// A null list gives an empty result, and an empty list is returned as it is; other results
		// are unmodifiable.
		if (candidates[idx] == null) return Collections.EMPTY_LIST;
		if (candidates[idx].isEmpty()) return candidates[idx];
		List dup= filterByBounds(candidates[idx], source, target, start),
				  ret= null;
		if (dup.isEmpty()) return Collections.EMPTY_LIST;
		Distance dp;
		double coord;

		ret= new ArrayList(dup.size());
		Interval ivl= point.getRange();

		for (Iterator it= dup.iterator(); it.hasNext(); ) {
			Router arc= (Router) it.next();
			// Slots without a position pass without any geometric test.
			if (!arc.hasPosition()) {
				ret.add(arc);
				if (!na) continue;
			}
			dp= lookupPoint(arc, start);
			coord= point.isVertical() ? dp.getY() : dp.getX();
			Rect r= start ? startRect : endRect;
			// A positioned slot is kept only if the point's range has zero length and sits exactly
			// at the slot's anchor coordinate along the line. If the slot's offset lies beyond
			// half the node size, its anchor must also lie inside this end's box. Example: for
			// width 40, offset x=25 exceeds 20.
			if (exceedsHalfSize(arc.getX(), arc.getY(), r)
				  ? (start ? source : target).getBounds().contains(dp.getX(), dp.getY())
				  && ivl.getLength() == 0 && ivl.getMin() == coord
				  : ivl.getLength() == 0 && ivl.getMin() == coord) {
				ret.add(arc);
				if (na) break;
			}
		}
		return Collections.unmodifiableList(ret);
	}

	boolean isReachable(CandidatePoint point, boolean start) {
		boolean na= LayoutStage.flag;
		int idx= start ? 0 : 1;
		// An end with no candidates is unconstrained, so it counts as reachable.
		if (candidates[idx] == null) return true;
		if (candidates[idx].isEmpty()) return true;
		Rect r= start ? startRect : endRect;
		Interval ivl= point.isVertical() ?
										new Interval(r.getY(), r.getY() + r.getHeight()) :
										new Interval(r.getX(), r.getX() + r.getWidth());
		int cfflags= -1;
		// Finds which side of the node faces the line. Example: for a node spanning x 100..140 and
		// a vertical line at 90, the left edge 100 ≥ 90 gives mask 8. A line through the node
		// keeps -1, and the result is false.
		if (point.isVertical()) {
			if (r.getX() >= (point.getLocation() - EPSILON)) {
				cfflags= 8;
				if (na && r.getX() + r.getWidth() <= (point.getLocation() + EPSILON))
					cfflags= 4;
			} else if (r.getX() + r.getWidth() <= (point.getLocation() + EPSILON))
				cfflags= 4;
		} else {
			if (r.getY() >= (point.getLocation() - EPSILON)) {
				cfflags= 1;
				if (na && r.getY() + r.getHeight() <= (point.getLocation() + EPSILON))
					cfflags= 2;
			} else if (r.getY() + r.getHeight() <= (point.getLocation() + EPSILON))
				cfflags= 2;
		}

		boolean reach= false;
		if (cfflags != -1) {
			for (Iterator it= candidates[idx].iterator(); it.hasNext(); ) {
				Router arc= (Router) it.next();
				// A positioned slot on that side is reachable when its anchor coordinate lies in
				// the point's range; otherwise the next candidate is tried. An unpositioned slot
				// depends on containsWithin against the node's span, with tolerance 1.0.
				reach= arc.hasSide(cfflags);
				in:
				while (reach) {
					if (arc.hasPosition()) {
						Distance dp= lookupPoint(arc, start);
						double coord= point.isVertical() ? dp.getY() : dp.getX();
						if (point.getRange().contains(coord)) {
							reach= true;
							if (!na) return reach; else continue in;
						} else break in;
					}
					if (point.getRange().containsWithin(ivl, 1.0)) {
						return true;
					}
					break in;
				}
			}
		}
		return false;
	}

	private boolean exceedsHalfSize(double dx, double dy, Rect r) {
		double halfw= r.getWidth() * 0.5D, halfh= r.getHeight() * 0.5D;
		// True when the slot's offset from the center points past the node box on either axis,
		// with EPSILON slack.
		return Math.abs(dx) > (halfw + EPSILON) || Math.abs(dy) > (halfh + EPSILON);
	}

	private void computeCostMaps() {
		boolean na= LayoutStage.flag;
		List seq= ranked[0],
				  tgt= ranked[1];
		// Points exist only for ranked slots, so lookupPoint returns null for any other slot.
		if (seq != null) {
			startPoints= new HashMap(seq.size());
			for (Iterator it= seq.iterator(); it.hasNext(); ) {
				Router arc= (Router) it.next();
				Distance ret= centerPoint(arc, startRect);
				startPoints.put(arc, ret);
				if (na) return;
			}
		}
		if (tgt != null) {
			endPoints= new HashMap(tgt.size());
			for (Iterator it= tgt.iterator(); it.hasNext(); ) {
				Router arc= (Router) it.next();
				Distance ret= centerPoint(arc, endRect);
				endPoints.put(arc, ret);
				if (na) break;
			}
		}
	}

	public List getCandidates(boolean start) {
		return candidates[start ? 0 : 1];
	}

	public List getRanked(boolean start) {
		return ranked[start ? 0 : 1];
	}

	public Distance lookupPoint(Router arc, boolean start) {
		if (start && startPoints != null) return (Distance) startPoints.get(arc);
		else if (!start && endPoints != null) return (Distance) endPoints.get(arc);
		else return null;
	}

	public void commitSegments(LabelItem item, List bundles, boolean start) {
		boolean na= LayoutStage.flag;
		if (bundles.isEmpty()) return;
		RouteIndex index= obstacles[start ? 0 : 1];
		if (index != null) {
			List active= new ArrayList(),
					  removed= new ArrayList();
			Router arc;
			boolean on;

			// Splits the slots into positioned and unpositioned ones, keeping list order.
			for (Iterator it1= bundles.iterator(); it1.hasNext(); ) {
				arc= (Router) it1.next();
				on= arc.hasPosition();
				if (na) break;
				if (on) active.add(arc);
				else removed.add(arc);
			}

			// the first slot with free capacity wins, active slots first
			for (Iterator it1= active.iterator(); it1.hasNext(); ) {
				arc= (Router) it1.next();
				while (index.isUnderCapacity(arc)) {
					index.add(item, arc);
					if (!na) return;
				}
			}
			for (Iterator iterator= removed.iterator(); iterator.hasNext(); ) {
				arc= (Router) iterator.next();
				while (index.isUnderCapacity(arc)) {
					index.add(item, arc);
					if (!na) return;
				}
			}
			// Reached only when no slot has spare capacity; the item then goes to the first
			// positioned slot, or to the first unpositioned one if none is positioned.
			index.add(item, active.isEmpty() ? (Router) removed.get(0) : (Router) active.get(0));
		}
	}

	public void applyAll(LabelItem item, boolean start) {
		boolean na= LayoutStage.flag;
		RouteIndex index= obstacles[start ? 0 : 1];
		if (index != null) {
			// Removes the item from each slot that candidatesFor selects for it under the current
			// geometry.
			List seq= candidatesFor(item, start);
			for (Iterator it= seq.iterator(); it.hasNext(); ) {
				Router arc= (Router) it.next();
				index.remove(item, arc);
				if (na) break;
			}
		}
	}

	private static boolean isAligned(EdgeData start, EdgeData end, Router pc) {
		// Up (0x01) needs this end's top to meet the neighbor's bottom, down its bottom to meet
		// the neighbor's top, right its right to meet the neighbor's left, and left its left to
		// meet the neighbor's right. Any other mask passes.
		if (pc.getSide() == 0x01) return
			Math.abs(start.getY() - end.getBottom()) < EPSILON;
		else if (pc.getSide() == 0x02) return
			Math.abs(start.getBottom() - end.getY()) < EPSILON;
		else if (pc.getSide() == 0x04) return
			Math.abs(start.getRight() - end.getX()) < EPSILON;
		else if (pc.getSide() == 0x08) return
			Math.abs(start.getX() - end.getRight()) < EPSILON;
		else return true;
	}

	private static Distance centerPoint(Router arc, Rect f) {
		// The slot's x and y are offsets from the node center. Example: rect (0,0,40,20) with
		// offset (20,0) gives (40,10).
		double dx= f.getX() + f.getWidth() / 2D + arc.getX();
		double dy= f.getY() + f.getHeight() / 2D + arc.getY();
		return new Distance(dx, dy);
	}
}
// end of class PathTable
