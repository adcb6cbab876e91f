/*
 * Adds a penalty to route candidate points that a SegmentSearch reports as not visible. For each
 * point it fills separate cost arrays: against the node's own box (forward), against the target
 * box (backward), along the chain of kind-0 segments (base), and for one side point (extra).
 * applyPenalties fills these arrays and resets stepIndex before calling the superclass, so
 * penaltyAt reads the slots in point order. updateGraph gives each RouteNode a map from NodeBox to
 * lists of points along the route, and clearState(EdgeStep) drops those maps. setContext allocates
 * the buffers and prepare decides whether the stage applies.
 */
package app.graph.route;

import app.graph.ArcIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * MinEdgePenalty adds the minimum edge distance penalty to routing
 * candidates.
 *
 */
class MinEdgePenalty extends LayoutStage {
	/**
	 * The cost given to each point that is not visible; it comes from the route style in prepare.
	 */
	private double penalty;
	private double[] forwardCosts;
	private double[] baseCosts;
	private boolean[] pruned;
	private double[] extraCost;
	private double[] backwardCosts;
	private boolean applicable;
	private boolean enabled = true;
	private CandidatePoint[] cachedPoints;
	private ArrayList pathBuffer;
	/**
	 * The next slot that penaltyAt reads from the cost arrays.
	 */
	private int stepIndex;
	private ArrayList candidates;
	/**
	 * Maps a position in candidates back to that point's index in the points array.
	 */
	private int[] candidateIndex;
	private double[] adjustedCosts;
	private double[] tmpCosts;
	/**
	 * Reusable point arrays, indexed by the length that was requested.
	 */
	private ArrayList candidateCache;


	/**
	 * Return whether this stage is enabled
	 *
	 * @return true if enabled
	 */
	public boolean getEnabled() {
		return enabled;
	}


	/**
	 * Set whether this stage is enabled
	 *
	 * @param enabled true if enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	protected void setContext(LayoutContext ctxt) {
		super.setContext(ctxt);
		baseCosts = new double[15];
		extraCost = new double[1];
		forwardCosts = new double[15];
		backwardCosts = new double[15];
		pruned = new boolean[15];
		cachedPoints = new CandidatePoint[1];
		pathBuffer = new ArrayList(15);
		candidates = new ArrayList(15);
		candidateIndex = new int[15];
		adjustedCosts = new double[15];
		tmpCosts = new double[15];
		candidateCache = new ArrayList(15);
	}


	protected void prepare(EdgeStep tracker) {
		super.prepare(tracker);
		RouteConfig config = tracker.getConfig();
		penalty = config.getStyle().getPenalty();
		boolean hasPlacer = (getContext().getOptions().getLabelPlacer() != null);
		// For example, a penalty of 2.0 with spacing 0 and no label placer makes the stage not
		// applicable, so applyPenalties only reports zero.
		applicable = ((penalty > 0.0) && ((config.getSpacing() > 0.0) || hasPlacer));
	}


	protected void clearState() {
		super.clearState();
		baseCosts = null;
		extraCost = null;
		forwardCosts = null;
		backwardCosts = null;
		pruned = null;
		cachedPoints = null;
		pathBuffer = null;
		candidates = null;
		candidateIndex = null;
		adjustedCosts = null;
		tmpCosts = null;
		candidateCache = null;
	}


	void applyPenalties(RouteNode node, NodeBox v, CandidatePoint[] points, EdgeSegment[] segments, double[] costs, double[] otherCosts) {
		if (!applicable || node.getLabelItem() == null) {
			reportPenalty("min edge dist penalty", 0.0d, false);
			return;
		}
		// Grows to max(old length + 10, points needed): 15 slots and 20 points give 25, and 15
		// slots and 30 points give 30. New boolean arrays already start false, so only reused
		// flags need resetting.
		if (forwardCosts.length < points.length) {
			int i = Math.max(forwardCosts.length + 10, points.length);
			forwardCosts = new double[i];
			backwardCosts = new double[i];
			pruned = new boolean[i];
			baseCosts = new double[i];
			candidates = new ArrayList(i);
			candidateIndex = new int[i];
			adjustedCosts = new double[i];
			tmpCosts = new double[i];
			if (LayoutStage.flag) {
				Arrays.fill(pruned, false);
			}
		} else {
			Arrays.fill(pruned, false);
		}
		List list = null;
		List list2 = null;
		// Without a base, or when disabled, both lists stay null and visibility is computed
		// without a point list.
		if (enabled && node.base != null) {
			list = (List) node.base.candidateMap.get(node.getBox());
			list2 = (List) node.base.candidateMap.get(v);
		}
		NodeBox other = node.getBox();
		// The first segment's kind decides which arrays are refreshed. Kinds 0 and 1 fill
		// baseCosts, any kind except 2 fills extraCost for the side point, and kind 3 adds the
		// node's own point to the forward list.
		byte kind = segments[0].getKind();
		markPrunable(node, v, points, segments, pruned);
		if (kind == 0 || kind == 1) {
			accumulateDistances(node, points, segments, pruned, baseCosts);
		}
		if (kind != 2) {
			cachedPoints[0] = pickPoint(other, points[0].isLow());
			fillPenalties(other, cachedPoints, list, null, extraCost);
		}
		if (kind == 3) {
			// pathBuffer is shared, so the list built here is only valid until the next call.
			pathBuffer.clear();
			if (list != null) {
				pathBuffer.addAll(list);
			}
			pathBuffer.add(node.getPoint());
			list = pathBuffer;
		}
		fillPenalties(other, points, list, pruned, forwardCosts);
		fillPenalties(v, points, list2, pruned, backwardCosts);
		// Restarts penaltyAt at slot 0 for this set of points.
		stepIndex = 0;
		super.applyPenalties(node, v, points, segments, costs, otherCosts);
	}


	/**
	 * Marks a point as pruned when the path table holds matching paths for it. The first pass runs
	 * only for non-root nodes, only when the table has paths for the true key, and only for kind-0
	 * segments. The second pass ORs in matches for the false key for every point.
	 */
	private void markPrunable(RouteNode node, NodeBox v, CandidatePoint[] points, EdgeSegment[] segments, boolean[] prunedFlags) {
		PathTable pathTable = getContext().getSearchEngine().getPathTable();
		int kindOrCount;
		scan: {
			if (!node.isRoot() && pathTable.getPaths(true).size() > 0) {
				for (int i = 0; i < points.length; i++) {
					kindOrCount = segments[i].getKind();
					if (LayoutStage.flag) {
						break scan;
					}
					if (kindOrCount == 0) {
						NodeBox nodeBox = node.getBox();
						CandidatePoint candidatePoint = points[i];
						prunedFlags[i] = pathTable.filter(pathTable.lookup(nodeBox, v, candidatePoint, true)).size() > 0;
					}
					if (LayoutStage.flag) {
						break;
					}
				}
			}
			kindOrCount = pathTable.getPaths(false).size();
		}
		if (kindOrCount > 0) {
			for (int i2 = 0; i2 < points.length; i2++) {
				List list = pathTable.filter(pathTable.lookup(node.getBox(), v, points[i2], false));
				prunedFlags[i2] |= list.size() > 0;
				if (LayoutStage.flag) {
					return;
				}
			}
		}
	}


	/**
	 * Only kind-0 points that are cheaper than the node's point and not pruned are collected. The
	 * node's own point is placed last in pathPoints. The walk goes back through previous nodes,
	 * and at each one adds the difference between each candidate's penalty and the node point's
	 * penalty. It stops after the first segment that is not kind 0. With a penalty of 5, a hidden
	 * candidate against a visible node point adds +5, and the reverse case adds −5. Points that
	 * are not collected keep a cost of 0.
	 */
	private void accumulateDistances(RouteNode node, CandidatePoint[] points, EdgeSegment[] segments, boolean[] prunedFlags, double[] costs) {
		candidates.clear();
		Arrays.fill(costs, 0.0d);
		double cost = node.getPoint().getCost();
		// zero when there are candidates to adjust
		int state;
		scan: {
			for (int i = 0; i < points.length; i++) {
				byte kind = segments[i].getKind();
				if (LayoutStage.flag) {
					state = kind;
					break scan;
				}
				if (kind == 0 && cost > points[i].getCost() && !prunedFlags[i]) {
					candidateIndex[candidates.size()] = i;
					candidates.add(points[i]);
				}
				if (LayoutStage.flag) {
					break;
				}
			}
			state = candidates.isEmpty() ? 1 : 0;
		}
		if (state == 0) {
			int size = candidates.size();
			int n = size + 1;
			if (tmpCosts.length < n) {
				tmpCosts = new double[n];
				adjustedCosts = new double[n];
			}
			Arrays.fill(adjustedCosts, 0.0d);
			CandidatePoint[] pathPoints = getCandidateArray(n);
			int j = 0;
			while (true) {
				if (j < size) {
					pathPoints[j] = (CandidatePoint) candidates.get(j);
					if (LayoutStage.flag) {
						break;
					}
					j++;
				} else {
					pathPoints[size] = node.getPoint();
					break;
				}
			}
			RouteNode previous = node;
			EdgeSegment segment = previous.getSegment();
			while (true) {
				if (segment == null) {
					break;
				}
				Arrays.fill(tmpCosts, 0.0d);
				fillPenalties(segment.getNodeBox(), pathPoints, previous.points, null, tmpCosts);
				// The penalty of the node's own point, which is subtracted so each total is
				// relative to it.
				double d = tmpCosts[size];
				if (LayoutStage.flag) {
					break;
				}
				int m = 0;
				while (true) {
					if (m >= n) {
						break;
					}
					adjustedCosts[m] = (adjustedCosts[m] - d) + tmpCosts[m];
					if (LayoutStage.flag) {
						break;
					}
					m++;
				}
				if (segment.getKind() != 0) {
					break;
				}
				previous = previous.getPrevious();
				segment = previous.getSegment();
			}
			for (int q = 0; q < size; q++) {
				costs[candidateIndex[q]] = adjustedCosts[q];
				if (LayoutStage.flag) {
					break;
				}
			}
		}
	}


	/**
	 * Each call takes the next slot, so calls must come in the same order as the points given to
	 * applyPenalties. Once the backward cost is above the limit, the other parts are not added.
	 */
	protected double penaltyAt(RouteNode node, NodeBox v, CandidatePoint point, EdgeSegment segment, double limit) {
		int index = stepIndex;
		stepIndex = index+1;
		double cur = backwardCosts[index];
		if (cur > limit) {
			reportDebug("min edge dist penalty", cur, false);
			return cur;
		}
		// Kind 0 adds base; kinds 1 and 3 add forward plus extra; kind 2 adds forward; any other
		// kind keeps backward alone. For example, backward 0, forward 5, extra 5 and kind 1 return
		// 10.
		switch (segment.getKind()) {
			case 0:
				cur += baseCosts[index];
				reportDebug("min edge dist penalty", cur, false);
				return cur;
			case 1:
			case 3:
				cur = cur + forwardCosts[index] + extraCost[0];
				if (LayoutStage.flag) {
					break;
				}
				reportDebug("min edge dist penalty", cur, false);
				return cur;
			case 2:
				break;
			default:
				reportDebug("min edge dist penalty", cur, false);
				return cur;
		}
		cur += forwardCosts[index];
		if (!LayoutStage.flag) {
			reportDebug("min edge dist penalty", cur, false);
			return cur;
		}
		cur += baseCosts[index];
		reportDebug("min edge dist penalty", cur, false);
		return cur;
	}


	/**
	 * A visible point costs 0 and any other point costs penalty. When the list is non-empty,
	 * visibility is computed against that list instead of the box alone.
	 */
	protected void fillPenalties(NodeBox v, CandidatePoint[] points, List list, boolean[] prunedFlags, double[] costs) {
		SegmentSearch s = v.getSearch();
		boolean[] vis = ((list == null) || list.isEmpty()) ? s.computeVisibility(points, prunedFlags) : s.computeVisibilityFor(points, prunedFlags, list);
		int i = 0;
		while (i < points.length) {
			costs[i] = vis[i] ? 0.0d : penalty;
			i++;
			if (LayoutStage.flag) {
				break;
			}
		}
	}


	/**
	 * Always returns 0; only the per-node point lists change. A node with a kind-0 or kind-1
	 * segment shares its predecessor's base. Any other node becomes a new base: its map copies the
	 * old base's map, then adds the box-to-points entry of each node walked back to that base.
	 */
	protected double updateGraph(RouteNode newNode) {
		if (!applicable || !enabled || newNode.getSegment() == null) {
			return 0.0d;
		}
		byte kind = newNode.getSegment().getKind();
		if (kind == 0 || kind == 1) {
			newNode.base = newNode.getPrevious().base;
			newNode.points = buildPathList(newNode.getSegment(), newNode.base);
			if (!LayoutStage.flag) {
				return 0.0d;
			}
		}
		RouteNode base = newNode.getPrevious().base;
		copy: {
			if (base != null) {
				newNode.candidateMap = new HashMap(base.candidateMap);
				if (!LayoutStage.flag) {
					break copy;
				}
			}
			newNode.candidateMap = new HashMap();
		}
		newNode.base = newNode;
		RouteNode routeNode = newNode.getPrevious();
		while (routeNode != base) {
			EdgeSegment segment = routeNode.getSegment();
			if (LayoutStage.flag) {
				return 0.0d;
			}
			if (segment == null) {
				break;
			}
			newNode.candidateMap.put(routeNode.getSegment().getNodeBox(), routeNode.points);
			routeNode = routeNode.getPrevious();
			if (LayoutStage.flag) {
				break;
			}
		}
		newNode.points = buildPathList(newNode.getSegment(), base);
		newNode.candidateMap.put(newNode.getSegment().getNodeBox(), newNode.points);
		return 0.0d;
	}


	/**
	 * Starts from a copy of the base's list for the segment's box, then appends the segment's
	 * point. Kinds other than 0 also append the other point, and kinds other than 0 and 2 also
	 * append a side point. Kind 1 with 2 inherited points ends with 5 entries.
	 */
	private ArrayList buildPathList(EdgeSegment segment, RouteNode base) {
		byte kind = segment.getKind();
		ArrayList list = null;
		if (base != null) {
			list = (ArrayList) base.candidateMap.get(segment.getNodeBox());
		}
		ArrayList result = new ArrayList((list != null ? list.size() : 0) + (kind == 0 ? 1 : 3));
		copy: {
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					result.add(list.get(i));
					if (LayoutStage.flag) {
						break copy;
					}
				}
			}
			result.add(segment.getPoint());
		}
		if (kind != 0) {
			result.add(segment.getOtherPoint());
			if (kind != 2) {
				result.add(pickPoint(segment.getNodeBox(), segment.getPoint().isLow()));
			}
		}
		return result;
	}


	/**
	 * Drops the point data of every route node of each labelled arc so the maps do not outlive the
	 * step.
	 */
	protected void clearState(EdgeStep tracker) {
		ArcIterator arcs = tracker.getArcIterator();
		while (arcs.hasNext()) {
			LabelItem labelItem = tracker.getLayoutGraph().labelOf(arcs.current());
			clear: {
				if (labelItem != null) {
					ArrayList list = labelItem.getRouteNodes();
					int x = 0;
					while (x < list.size()) {
						RouteNode routeNode = (RouteNode) list.get(x);
						routeNode.candidateMap = null;
						routeNode.points = null;
						routeNode.base = null;
						x++;
						if (LayoutStage.flag) {
							break clear;
						}
					}
				}
				arcs.advance();
			}
			if (LayoutStage.flag) {
				return;
			}
		}
	}


	private CandidatePoint pickPoint(NodeBox v, boolean lower) {
		Side side = lower ? Side.LOW : Side.HIGH;
		return v.pointOn(side);
	}


	/**
	 * Pads the cache with nulls up to index i, then creates an array of length i once and reuses
	 * it. Callers must therefore overwrite every slot they read.
	 */
	private CandidatePoint[] getCandidateArray(int i) {
		int size = this.candidateCache.size();
		Object obj;
		while (true) {
			if (size <= i) {
				obj = this.candidateCache;
				if (LayoutStage.flag) {
					break;
				}
				this.candidateCache.add(null);
				size++;
				continue;
			}
			obj = this.candidateCache.get(i);
			break;
		}
		CandidatePoint[] arr = (CandidatePoint[]) obj;
		if (arr == null) {
			arr = new CandidatePoint[i];
			this.candidateCache.set(i, arr);
		}
		return arr;
	}


	/**
	 * Gives 0 or penalty for the node's own point against its box, with no list and no pruning.
	 */
	protected double nodePenalty(RouteNode node) {
		if (!applicable) {
			return 0.0d;
		}
		CandidatePoint[] ps = new CandidatePoint[1];
		ps[0] = node.getPoint();
		double[] penalties = new double[1];
		fillPenalties(node.getBox(), ps, null, null, penalties);
		return penalties[0];
	}
}
