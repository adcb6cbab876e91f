package app.graph.route;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import app.geom.Distance;
import app.geom.DoubleInsets;
import app.geom.Interval;
import app.geom.ListSorter;
import app.geom.PathCursor;
import app.geom.Rect;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.NodeBounds;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.PortConstraint;
import app.layout2.Router;
import app.layout2.Vertex;
import app.layout2.routing.GroupingTree;
import app.layout2.routing.LayoutKeys;

/**
 * Chain label placement: places an entire Chain of edge labels as a unit.
 *
 * <p>Route candidates are gathered for every arc of the chain, a placement
 * strip is built around the host, and the best-scoring position inside the
 * strip is chosen among the candidates and obstacles around it.
 */
class ChainSequence
{
	/**
	 * The Labeling orchestrator.
	 */
	private AbstractLabeling state;
	/**
	 * Parent/child relation between nodes.
	 */
	private GroupingTree adjacency;
	/**
	 * Nodes locked by this pass.
	 */
	private IntMap lockedFlags;

	/**
	 * Binds one pass.
	 *
	 * @param graph     the layout graph
	 * @param adjacency the parent/child relation
	 * @param state     the Labeling orchestrator driving the pass
	 */
	ChainSequence(LayoutGraph graph, GroupingTree adjacency, AbstractLabeling state)
	{
		this.state = state;
		this.adjacency = adjacency;
		lockedFlags = graph.createLockedFlags();
	}

	/**
	 * Write the nodes locked by this pass into the graph.
	 *
	 * @param graph the layout graph
	 */
	void flush(LayoutGraph graph)
	{
		// Call after all chains of the pass are placed; until then the locks only affect this
		// object's hierarchy lookups.
		graph.applyFlags(lockedFlags);
	}

	/**
	 * Place a chain of labels on one edge as a unit.
	 * <ol>
	 *   <li>Gather route candidates for each arc of the chain.</li>
	 *   <li>Build the placement strip around the host and the obstacles
	 *       near it.</li>
	 *   <li>Pick the best-scoring position inside the strip.</li>
	 * </ol>
	 *
	 * @param chain   the chain to place in a single route
	 * @param graph   the layout graph
	 * @param data    the data gatherer
	 * @param minGap  the target gap from the node
	 * @return the chosen position
	 */
	Distance placeLabel(Chain chain, LayoutGraph graph, ChainData data, double minGap)
	{
		// 1. Gather candidate boxes for each arc in the chain
		boolean flag = LayoutStage.flag;
		List<EdgeData>[] snakeCandidates = new List[chain.getArcs().size()];
		int i = 0;
		ArcIterator m = chain.getArcs().newCursor();
		while (m.hasNext())
		{
			snakeCandidates[i++] = routeCandidates(m.arc());
			m.advance();
			if (flag)
				break;
		}

		// 2. Build placement strip and the obstacles around it
		LabelCandidate t = makePlan(chain, graph, data, minGap);
		List<Candidate> obstacles = buildObstacles(chain, graph, data, minGap, t);

		// 3. Pick the best position inside the strip
		return chooseBest(chain.getHost(), snakeCandidates, graph, obstacles, t);
	}

	/**
	 * Place a node's entry and lock the node: the entry is created from the
	 * node's rectangle, handed to the fixer when there is one, and the node
	 * is recorded in {@link #lockedFlags} for {@link #flush}.
	 *
	 * @param node  the node to place
	 * @param graph the layout graph
	 * @param fixer the strategy receiving the entry, or {@code null}
	 */
	void placeAndLock(Node node, LayoutGraph graph, DefaultStrategy fixer)
	{
		Rect r = graph.getNodeRect(node);
		WeightedEntry e = state.getStrategy().register(r, node);
		if (fixer != null)
		{
			// Entries from this path always get weight 0.0.
			fixer.apply(e, 0.0);
		}
		// Locks are only gathered here and reach the graph when flush is called.
		lockedFlags.put(node, true);
	}

	/**
	 * Get candidate boxes for one arc from the route mapping; caching is
	 * switched on for graphs with more than 100 arcs during the call.
	 */
	private List<EdgeData> routeCandidates(Arc arc)
	{
		RouteContext context = state.getContext();
		EdgeStep step = new EdgeStep(context.node.getGraph(), context.node);
		step.setCurrentEdge(arc);
		Mapping mapping = context.getMapping();
		// Caching is switched off again after the call by restoring the earlier value. An
		// exception from map would leave the temporary setting in place.
		boolean c = mapping.isCached();
		mapping.setCached(context.node.getGraph().arcCount() > 100);
		LabelItem items = mapping.map(step);
		mapping.setCached(c);
		return extractValues(items);
	}

	/**
	 * Values of the items of a LabelItem, or an empty list.
	 */
	private static List extractValues(LabelItem items)
	{
		boolean flag = LayoutStage.flag;
		List<EdgeData> values = new ArrayList<EdgeData>();
		if (items == null)
			return values;
		for (RouteNode i : items.getItems())
		{
			if (flag)
				return values;
			values.add(i.getBox());
			if (flag)
				break;
		}
		return values;
	}

	/**
	 * Collect the obstacles, the route candidates overlapping the strip and
	 * the strip's own options, sort them, and pick the best-scoring strip
	 * option. Without options the strip itself is used.
	 */
	private Distance chooseBest(Node node, List<EdgeData>[] snakeCandidates, LayoutGraph graph, List<Candidate> obstacles, LabelCandidate t)
	{
		boolean flag = LayoutStage.flag;
		// Obstacles and route candidates overlapping the strip go into one list.
		EdgeList candidates = new EdgeList();
		candidates.addAll(obstacles);
		Set<EdgeData> seen = new HashSet<EdgeData>();
		for (int s = 0; s < snakeCandidates.length; s++)
		{
			for (EdgeData v : snakeCandidates[s])
			{
				// The seen set adds a box shared by several arcs only once.
				if (Rect.intersects(v.getBounds(), t) && seen.add(v))
				{
					candidates.add(new Candidate(v));
					if (flag)
						break;
				}
			}
			if (flag)
				break;
		}
		// The strip's own options join the list, each with its cost.
		List<Rect> optionRects = t.gridCells();
		Candidate[] options = new Candidate[optionRects.size()];
		int n = 0;
		for (Rect rect : optionRects)
		{
			double cost = t.cost(rect);
			options[n] = new Candidate(rect, cost);
			candidates.add(options[n]);
			n++;
			if (flag)
				break;
		}

		ListSorter.sort(candidates, new ArcOrder());

		// Return the best-scoring strip option.
		Candidate best = null;
		double bestScore = -Double.MAX_VALUE;
		for (int i = 0; i < options.length; i++)
		{
			Candidate cand = options[i];
			double score = scoreCandidate(cand);
			if (score > bestScore)
			{
				bestScore = score;
				best = cand;
			}
			if (flag)
				break;
		}
		Distance anchor = graph.getCenter(node);
		// Without strip options no best exists, and the strip's own rectangle is used.
		if (best == null)
			return clampToRect(t, t.getOrigin(), anchor);
		return clampToRect(best.getRect(), t.getOrigin(), anchor);
	}

	/**
	 * Score a candidate. Higher = preferred. Overlapping candidates score
	 * negatively, then candidates with a gap score up to 10, the rest
	 * score by length and bends.
	 */
	private static double scoreCandidate(Candidate cand)
	{
		double score;
		// The three bands never overlap: overlapping candidates are negative, gapped ones fall in
		// [0, 10), and the rest are at least 11. So any non-gapped candidate beats every gapped
		// one. An overlap of 3 scores -3 and a gap of 4 scores 6.
		if (Candidate.overlap(cand) > 0)
			score = -Candidate.overlap(cand);
		else if (Candidate.gap(cand) > 0)
			score = Math.max(0, 10 - Candidate.gap(cand));
		else
		{
			// With length 200 and 2 bends this gives 1000 - 200 + 80 = 880. Bends raise the score
			// here. The floor of 11 keeps this band above the gap band.
			score = Math.max(11.0, 1000.0 - Candidate.length(cand) + Candidate.bend(cand) * 40);
			// Only bend-free candidates are capped at 1000; with bends the score can exceed 1000.
			if (Candidate.bend(cand) == 0)
				score = Math.min(1000.0, score);
		}
		return score;
	}

	/**
	 * Clamp a point into a rectangle; on each axis the preferred point's
	 * coordinate is used when it lies within the rectangle. The result is
	 * snapped to the grid when there is one.
	 */
	private Distance clampToRect(Rect rect, Distance target, Distance preferred)
	{
		boolean flag = LayoutStage.flag;
		double y;
		// On each axis the preferred coordinate wins whenever it lies inside the rectangle, edges
		// included. Only otherwise is target clamped to the nearer edge, or taken as is when it
		// lies within the span.
		if (rect.y() <= preferred.y() && rect.y() + rect.height() >= preferred.y())
			y = preferred.y();
		else if (target.y() < rect.y())
			y = rect.y();
		else if (target.y() > rect.y() + rect.height())
			y = rect.y() + rect.height();
		else
			y = target.y();
		double x;
		if (rect.x() <= preferred.x() && rect.x() + rect.width() >= preferred.x())
			x = preferred.x();
		else if (target.x() < rect.x())
			x = rect.x();
		else if (target.x() > rect.x() + rect.width())
			x = rect.x() + rect.width();
		else
			x = target.x();
		Distance raw = new Distance(x, y);
		if (state.getGrid() != null)
		{
			Distance snapped = snapToGrid(raw, rect);
			return snapped != null ? snapped : raw;
		}
		return raw;
	}

	/**
	 * Snap a position to the nearest grid point while staying inside the strip.
	 *
	 * @param raw      the raw position
	 * @param allowed  the allowed rectangle (strip), or {@code null}
	 * @return the snapped position, or {@code null} if no grid point fits
	 */
	private Distance snapToGrid(Distance raw, Rect allowed)
	{
		boolean flag = LayoutStage.flag;
		Bounds grid = state.getGrid();
		if (grid == null)
			return null;
		double step = grid.getSpacing();
		double xCeil = Math.ceil(raw.x() / step) * step;
		double xFloor = Math.floor(raw.x() / step) * step;
		double snappedX;
		if (Math.abs(xCeil - raw.x()) < Math.abs(xFloor - raw.x()) && (allowed == null || xCeil >= allowed.x() && xCeil <= allowed.x() + allowed.width()))
			snappedX = xCeil;
		else if (allowed == null || xFloor >= allowed.x() && xFloor <= allowed.x() + allowed.width())
			snappedX = xFloor;
		else if (xCeil >= allowed.x() && xCeil <= allowed.x() + allowed.width())
			snappedX = xCeil;
		else
			return null;
		double yCeil = Math.ceil(raw.y() / step) * step;
		double yFloor = Math.floor(raw.y() / step) * step;
		double snappedY;
		if (Math.abs(yCeil - raw.y()) < Math.abs(yFloor - raw.y()) && (allowed == null || yCeil >= allowed.y() && yCeil <= allowed.y() + allowed.height()))
			snappedY = yCeil;
		else if (allowed == null || yFloor >= allowed.y() && yFloor <= allowed.y() + allowed.height())
			snappedY = yFloor;
		else if (yCeil >= allowed.y() && yCeil <= allowed.y() + allowed.height())
			snappedY = yCeil;
		else
			return null;
		return new Distance(snappedX, snappedY);
	}

	/**
	 * Compute the chain anchor point: the average of the far-end anchors of
	 * the chain's arcs and of the host's own port position.
	 * <p>
	 * When {@code exact}, the host's port position is resolved from the
	 * average of the far ends and, failing that, moved onto the host's
	 * border; otherwise it is resolved from the host's center.
	 *
	 * @param chain   the chain
	 * @param graph   the layout graph
	 * @param data    the data gatherer
	 * @param exact   resolve the host position from the far-end average
	 * @return the anchor point
	 */
	private Distance computeAnchor(Chain chain, LayoutGraph graph, ChainData data, boolean exact)
	{
		boolean flag = LayoutStage.flag;
		Node host = chain.getHost();
		NodeList arcs = chain.getArcs();
		double sumX = 0.0;
		double sumY = 0.0;
		int count = 0;
		// Only the non-exact mode counts the host up front. The exact mode adds the host's port
		// after averaging the far ends, so the host is counted once either way.
		if (!exact)
		{
			Distance p = anchorFor(host, arcs.firstElement(), graph, data, true);
			sumX += p.x();
			sumY += p.y();
			count++;
		}
		ArcIterator m = arcs.newCursor();
		while (m.hasNext())
		{
			Arc arc = m.arc();
			Distance p = anchorFor(arc.otherEnd(host), arc, graph, data, false);
			sumX += p.x();
			sumY += p.y();
			count++;
			m.advance();
			if (flag)
				break;
		}
		// An empty chain in exact mode leaves count at 0 here, and the division yields NaN.
		Distance uCenter = new Distance(sumX / count, sumY / count);
		if (exact)
		{
			Distance p = resolveAnchor(host, arcs.firstElement(), graph, data, uCenter);
			if (p == null)
			{
				Rect k = graph.getNodeRect(host);
				if (k.contains(uCenter))
				{
					// The center lies inside the host, so it moves to the nearest edge. The nearer
					// horizontal edge and the nearer vertical edge are compared, and the closer of
					// the two points is kept.
					Distance v = uCenter.y() - k.y() < k.height() * 0.5 ? new Distance(uCenter.x(), k.y()) : new Distance(uCenter.x(), k.y() + k.height());
					Distance h = uCenter.x() - k.x() < k.width() * 0.5 ? new Distance(k.x(), uCenter.y()) : new Distance(k.x() + k.width(), uCenter.y());
					p = Distance.distance(uCenter, v) < Distance.distance(uCenter, h) ? v : h;
				}
				else
					p = clampToRect(k, uCenter, graph.getCenter(host));
			}
			double x = sumX + p.x();
			double y = sumY + p.y();
			count++;
			// Far ends (0,0) and (10,0) with a host port at (5,10) give (15/3, 10/3) = (5, 3.33).
			return new Distance(x / count, y / count);
		}
		return uCenter;
	}

	/**
	 * Side of the first chain arc whose host end resolves to a single side.
	 *
	 * @param chain the chain
	 * @param data  the data gatherer
	 * @return the side mask, or 255 if none
	 */
	private static int sideMask(Chain chain, ChainData data)
	{
		boolean flag = LayoutStage.flag;
		ArcIterator m = chain.getArcs().newCursor();
		while (m.hasNext())
		{
			Arc arc = m.arc();
			int side = sideOf(arc, arc.getSource() == chain.getHost(), data);
			// 255 is the "no single side" value; the first arc with a pinned side decides.
			if (side != 255)
				return side;
			m.advance();
			if (flag)
				break;
		}
		return 255;
	}

	/**
	 * Single side a port resolves to, or 255 when not pinned to one side.
	 */
	private static int sideOf(Arc arc, boolean outgoing, ChainData data)
	{
		boolean flag = LayoutStage.flag;
		PortConstraint c = data.constraintOf(arc, outgoing);
		if (c != null)
			return c.getSide();
		Collection<Router> slots = data.slots(arc, outgoing);
		if (slots == null)
			return 255;
		int result = 255;
		// All slots must agree on one side; a mix, or no slots at all, yields 255.
		for (Router s : slots)
		{
			int side = s.getSide();
			if (result == 255)
				result = side;
			else if (result != side)
				return 255;
			if (flag)
				break;
		}
		return result;
	}

	/**
	 * Expanded copy of a rectangle, grown by {@code c} on each side.
	 */
	private static Rect inflate(Rect rect, double c)
	{
		return new Rect(rect.x() - c, rect.y() - c, rect.width() + 2 * c, rect.height() + 2 * c);
	}

	/**
	 * A node's bounds reduced by its padding insets, if it has any.
	 *
	 * @param graph the laid-out graph
	 * @param node  the node
	 * @return the padded rectangle
	 */
	private static Rect paddedBounds(LayoutGraph graph, Node node)
	{
		Rect bounds = graph.getNodeRect(node);
		Attributes map = graph.getAttributes(LayoutKeys.INSETS);
		DoubleInsets pad = map == null ? null : (DoubleInsets) map.get(node);
		if (pad == null)
			return bounds;
		return new Rect(bounds.x() + pad.left, bounds.y() + pad.top, bounds.width() - pad.left - pad.right, bounds.height() - pad.top - pad.bottom);
	}

	/**
	 * Build the placement strip. For a simple chain it is the host's padded
	 * bounds. Otherwise it surrounds the host's bounds with the needed gap,
	 * is restricted to a pinned side and to the parent's padded bounds.
	 *
	 * @param chain   the chain
	 * @param graph   the layout graph
	 * @param data    the data gatherer
	 * @param minGap  target gap
	 * @return the placement strip
	 */
	private LabelCandidate makePlan(Chain chain, LayoutGraph graph, ChainData data, double minGap)
	{
		boolean flag = LayoutStage.flag;
		Node host = chain.getHost();
		Rect nu = graph.getNodeRect(host);
		if (isSimple(chain, data, graph))
		{
			Distance anchor = computeAnchor(chain, graph, data, true);
			return new LabelCandidate(this, paddedBounds(graph, host), anchor, nu);
		}
		Distance anchor = computeAnchor(chain, graph, data, false);
		Rect nv = NodeBounds.boundsOf(graph, host);
		// The strip extends need + 30 beyond the host bounds on every side before any clamping.
		double need = Math.max(minGap, labelPenalty(chain, graph, data));
		double minX = nv.x() - need - 30;
		double maxX = nv.x() + nv.width() + need + 30;
		double minY = nv.y() - need - 30;
		double maxY = nv.y() + nv.height() + need + 30;
		// Unless the chain is fixed, the strip also covers the anchor.
		if (!chain.isFixed())
		{
			minX = Math.min(minX, anchor.x());
			maxX = Math.max(maxX, anchor.x());
			minY = Math.min(minY, anchor.y());
			maxY = Math.max(maxY, anchor.y());
		}
		// Pinned to one side: keep the strip on that side of the host.
		int side = sideMask(chain, data);
		// Side 1 keeps the strip at or above the host's top edge, 2 at or below its bottom edge, 8
		// left of it and 4 right of it. Other values leave the strip unrestricted.
		if (side == 1)
			maxY = nv.y();
		else if (side == 2)
			minY = nv.y() + nv.height();
		else if (side == 8)
			maxX = nv.x();
		else if (side == 4)
			minX = nv.x() + nv.width();
		// Keep the strip inside the parent's padded bounds.
		Node parent = parentOf(host);
		if (parent != null)
		{
			Rect parentRect = paddedBounds(graph, parent);
			// The parent is only used as a limit when its padded bounds meet the host's rectangle.
			if (Rect.intersects(parentRect, nu))
			{
				minX = Math.max(minX, parentRect.x());
				minY = Math.max(minY, parentRect.y());
				maxX = Math.min(maxX, parentRect.x() + parentRect.width());
				maxY = Math.min(maxY, parentRect.y() + parentRect.height());
			}
		}
		Distance center = graph.getCenter(host);
		// The radius is the offset between the node center and its rectangle center, plus the gap.
		// The projected point is then set at that distance along the anchor-to-center direction.
		double wr = Distance.distance(center, nu.getCenter()) + need;
		Interval vec = new Interval(anchor, center);
		vec.normalize();
		vec.setLength(wr);
		Distance u = Interval.offset(center, vec);
		return new LabelCandidate(this, minX, minY, maxX - minX, maxY - minY, u, nu);
	}

	/**
	 * Parent of a node, or {@code null} for a locked node.
	 */
	private Node parentOf(Node node)
	{
		// Locked nodes are treated as detached from the hierarchy. This also stops ancestorsOf at
		// the first locked ancestor.
		if (lockedFlags.getBool(node))
			return null;
		return adjacency.parentOf(node);
	}

	/**
	 * Whether a node is linked, always false for a locked node.
	 */
	private boolean isLinked(Node node)
	{
		if (lockedFlags.getBool(node))
			return false;
		return adjacency.isGroupNode(node);
	}

	/**
	 * Children of a node, always empty for a locked node.
	 */
	private Bundle childrenOf(Node node)
	{
		if (lockedFlags.getBool(node))
			return new Bundle();
		return adjacency.getChildren(node);
	}

	/**
	 * True when the host is linked and every arc of the chain leads to one
	 * of its children (or to a locked node whose rectangle meets the host's)
	 * and has resolved ends.
	 */
	private boolean isSimple(Chain chain, ChainData data, LayoutGraph graph)
	{
		boolean flag = LayoutStage.flag;
		if (!GroupingTree.isApplicable(graph))
			return false;
		Node host = chain.getHost();
		if (!isLinked(host))
			return false;
		Set<Node> children = new HashSet<Node>(childrenOf(host));
		ArcIterator m = chain.getArcs().newCursor();
		while (m.hasNext())
		{
			Arc arc = m.arc();
			Node other = arc.otherEnd(host);
			// A locked far end qualifies when its rectangle intersects the host's, even if it is
			// not a child.
			boolean placed = lockedFlags.getBool(other);
			if (flag)
				return placed;
			boolean bad;
			if (placed)
			{
				// Locked far ends are checked against the host's rectangle.
				bad = !graph.getNodeRect(host).intersects(graph.getNodeRect(other));
				if (flag)
					bad = !children.contains(other);
			}
			else
				bad = !children.contains(other);
			if (bad || !data.getEnds(arc).isResolved())
				return false;
			m.advance();
			if (flag)
				break;
		}
		return true;
	}

	/**
	 * Proper ancestors of a node.
	 */
	private Set<Node> ancestorsOf(Node node)
	{
		boolean flag = LayoutStage.flag;
		Set<Node> set = new HashSet<Node>();
		Node p = parentOf(node);
		while (p != null)
		{
			set.add(p);
			p = parentOf(p);
			if (flag)
				break;
		}
		return set;
	}

	/**
	 * Gap to keep around the host: a base value that depends on whether the
	 * chain is fixed, reduced to the distance to the nearest far end (or the
	 * arc's nearest anchor point).
	 */
	private double labelPenalty(Chain chain, LayoutGraph graph, ChainData data)
	{
		boolean flag = LayoutStage.flag;
		Node host = chain.getHost();
		// Linked hosts use a fixed gap: 5 for fixed chains and 30 otherwise, ignoring the far
		// ends.
		if (isLinked(host))
			return chain.isFixed() ? 5.0 : 30.0;
		double dmax = chain.isFixed() ? 5.0 : 50.0;
		Rect nu = graph.getNodeRect(host);
		ArcIterator m = chain.getArcs().newCursor();
		while (m.hasNext())
		{
			Arc arc = m.arc();
			List<Distance> anchors = data.getEnds(arc).getAnchors();
			if (anchors != null && !anchors.isEmpty())
			{
				// The host-side anchor is the first anchor when the host is the source and the
				// last when it is the target.
				Distance anchor = arc.getSource() == host ? anchors.get(0) : anchors.get(anchors.size() - 1);
				dmax = Math.min(dmax, pointDistance(nu, anchor));
				if (flag)
				{
					Rect otherRect = graph.getNodeRect(arc.otherEnd(host));
					dmax = Math.min(dmax, rectDistance(nu, otherRect));
				}
			}
			else
			{
				Rect otherRect = graph.getNodeRect(arc.otherEnd(host));
				dmax = Math.min(dmax, rectDistance(nu, otherRect));
			}
			m.advance();
			if (flag)
				break;
		}
		return dmax;
	}

	/**
	 * @param k1 a rectangle
	 * @param k2 other rectangle
	 * @return max(X-gap, Y-gap) between the two given rectangles
	 */
	private static double rectDistance(Rect k1, Rect k2)
	{
		boolean flag = LayoutStage.flag;
		double k1l = k1.x(), k1t = k1.y();
		double k1r = k1l + k1.width(), k1b = k1t + k1.height();
		double k2l = k2.x(), k2t = k2.y();
		double k2r = k2l + k2.width(), k2b = k2t + k2.height();
		double dxm = 0, dym = 0;
		// Overlapping ranges contribute 0 on that axis. For example, (0,0,10,10) and (15,2,5,5)
		// give max(5, 0) = 5.
		if (k1r < k2l)
			dxm += Math.abs(k2l - k1r);
		else if (k1l > k2r)
			dxm += Math.abs(k2r - k1l);
		if (k1b < k2t)
			dym += Math.abs(k2t - k1b);
		else if (k1t > k2b)
			dym += Math.abs(k2b - k1t);
		return Math.max(dxm, dym);
	}

	/**
	 * Chebyshev-style distance from a rectangle to a point: max(X gap, Y gap).
	 *
	 * @param rect the rectangle
	 * @param c    target point
	 * @return the distance
	 */
	private static double pointDistance(Rect rect, Distance c)
	{
		boolean flag = LayoutStage.flag;
		// A point inside the rectangle gives 0 on both axes.
		double dx = 0;
		if (rect.x() > c.x())
			dx = rect.x() - c.x();
		else if (rect.x() + rect.width() < c.x())
			dx = c.x() - rect.x() - rect.width();
		double dy = 0;
		if (rect.y() > c.y())
			dy = rect.y() - c.y();
		else if (rect.y() + rect.height() < c.y())
			dy = c.y() - rect.y() - rect.height();
		return Math.max(dx, dy);
	}

	/**
	 * True if two rectangles overlap (standard AABB test, zero gap).
	 */
	private static boolean overlaps(Rect k1, Rect k2)
	{
		// Rectangles that only share an edge count as overlapping, since the tests use strict
		// comparisons.
		if (k1.y() > k2.y() + k2.height())
			return false;
		if (k1.y() + k1.height() < k2.y())
			return false;
		if (k1.x() > k2.x() + k2.width())
			return false;
		if (k1.x() + k1.width() < k2.x())
			return false;
		return true;
	}

	/**
	 * Obstacle candidates for one chain: the host's zones (unless the chain
	 * is simple), other non-ancestor nodes near the layout area, crossing
	 * path segments of unpinned arcs and, when enabled, their vertices.
	 */
	private List<Candidate> buildObstacles(Chain chain, LayoutGraph graph, ChainData data, double penalty, Rect layoutArea)
	{
		boolean flag = LayoutStage.flag;
		Node host = chain.getHost();
		List<Candidate> candidates = new ArrayList<Candidate>();
		if (!isSimple(chain, data, graph))
		{
			Rect hostBounds = NodeBounds.boundsOf(graph, host);
			double dist = Math.max(penalty, labelPenalty(chain, graph, data));
			Rect zoneBounds = new Rect(hostBounds.x() - dist, hostBounds.y() - dist, hostBounds.width() + 2.0 * dist, hostBounds.height() + 2.0 * dist);
			candidates.add(new Candidate(inflate(graph.getNodeRect(host), 1.0), true));
			candidates.add(new Candidate(hostBounds, false));
			candidates.add(new Candidate(zoneBounds, false));
		}
		Set<Node> ancestors = ancestorsOf(host);
		NodeIterator nodes = graph.nodeCursor();
		while (nodes.hasNext())
		{
			Node node = nodes.node();
			// Ancestors are skipped because the host lies inside them and would always collide.
			if (node != host && !ancestors.contains(node))
			{
				Rect ring = NodeBounds.boundsOf(graph, node);
				// Nodes touching the layout area contribute three rings: the node rectangle grown
				// by 1 as a hard obstacle, their bounds, and their bounds grown by 10.
				if (overlaps(ring, layoutArea))
				{
					candidates.add(new Candidate(inflate(graph.getNodeRect(node), 1.0), true));
					candidates.add(new Candidate(ring, false));
					candidates.add(new Candidate(inflate(ring, 10), false));
				}
			}
			nodes.advance();
			if (flag)
				break;
		}
		ArcIterator m = graph.arcCursor();
		while (m.hasNext())
		{
			Arc arc = m.arc();
			if (!data.isPinned(arc))
			{
				PathCursor cursor = graph.getPath(arc).newCursor();
				while (cursor.hasNext())
				{
					SweepInput seg = cursor.getCurrent();
					if (AbstractLabeling.isCrossing(seg))
					{
						Distance start = seg.getStart();
						Distance end = seg.getEnd();
						double k2l = Math.min(start.x(), end.x());
						double k2r = Math.max(start.x(), end.x());
						double k2t = Math.min(start.y(), end.y());
						double k2b = Math.max(start.y(), end.y());
						// Each segment box is padded by 1 on every side, so axis-parallel segments
						// still get a nonzero area. For example, (0,0)-(0,50) becomes (-1, -1, 2,
						// 52).
						candidates.add(new Candidate(new Rect(k2l - 1.0, k2t - 1.0, k2r - k2l + 2.0, k2b - k2t + 2.0), false));
					}
					cursor.advance();
					if (flag)
						break;
				}
				if (state.isConsiderEdgeLabels() || state.isEdgeLabelAware())
				{
					Vertex[] vertices = graph.getEdgeArray(arc);
					if (vertices != null)
					{
						Polyline polyline = graph.getPolyline(arc);
						NodeLayout sourceLayout = graph.getNodeLayout(arc.getSource());
						NodeLayout targetLayout = graph.getNodeLayout(arc.getTarget());
						for (int i = 0; i < vertices.length; i++)
						{
							Rect vertex = ObstacleFactory.boundsOf(vertices[i], polyline, sourceLayout, targetLayout, 1.0);
							candidates.add(new Candidate(vertex, true));
							if (flag)
								break;
						}
					}
				}
			}
			m.advance();
			if (flag)
				break;
		}
		return candidates;
	}

	// === Anchor resolution ===

	/**
	 * Compute single anchor point for a chain endpoint.
	 */
	private static Distance anchorFor(Node node, Arc arc, LayoutGraph graph, ChainData data, boolean isFixed)
	{
		Distance center = graph.getCenter(node);
		if (!isFixed)
		{
			List<Distance> anchors = data.getEnds(arc).getAnchors();
			if (anchors != null && !anchors.isEmpty())
				return arc.getSource() == node ? anchors.get(anchors.size() - 1) : anchors.get(0);
		}
		Distance result = resolveAnchor(node, arc, graph, data, center);
		return result != null ? result : center;
	}

	/**
	 * Resolve the port position of an arc at a node; without a usable
	 * constraint the lowest-weight slot is used and, if it needs one, its
	 * position is set as the arc's anchor.
	 */
	private static Distance resolveAnchor(Node node, Arc arc, LayoutGraph graph, ChainData data, Distance fallback)
	{
		boolean flag = LayoutStage.flag;
		boolean outgoing = arc.getSource() == node;
		PortConstraint c = data.constraintOf(arc, outgoing);
		if (c == null || !c.isActive())
		{
			Collection<Router> slots = data.slots(arc, outgoing);
			if (slots == null || slots.size() == 0)
				return null;
			Router best = null;
			for (Router s : slots)
			{
				// The strict comparison keeps the first slot among equal weights.
				if (best == null || best.getCost() > s.getCost())
					best = s;
				if (flag)
					break;
			}
			c = best.getConstraint();
			if (!c.isActive())
				return null;
			// The chosen slot's position is written into the graph as the arc's anchor, so this
			// lookup changes the layout graph.
			if (c.isStrong())
			{
				if (outgoing)
					graph.setSourcePointAbs(arc, new Distance(best.getX(), best.getY()));
				else
					graph.setTargetPointAbs(arc, new Distance(best.getX(), best.getY()));
			}
		}
		if (c.isStrong())
			return outgoing ? graph.getSourcePointAbs(arc) : graph.getTargetPointAbs(arc);
		Rect k = graph.getNodeRect(node);
		if (c.isFirst())
			return new Distance(fallback.x(), k.y());
		if (c.isLast())
			return new Distance(fallback.x(), k.y() + k.height());
		if (c.isLeading())
			return new Distance(k.x(), fallback.y());
		// Any constraint that is not north, south or west is placed on the east edge.
		return new Distance(k.x() + k.width(), fallback.y());
	}

	/**
	 * Access to the owning Labeling for package helpers.
	 */
	static AbstractLabeling stateOf(ChainSequence g)
	{
		return g.state;
	}

	/**
	 * Access to grid snapping for package helpers.
	 */
	static Distance snapFor(ChainSequence g, Distance point, Rect bounds)
	{
		return g.snapToGrid(point, bounds);
	}

	/**
	 * Access to anchor clamping for package helpers.
	 */
	static Distance clampFor(ChainSequence g, Rect rect, Distance target, Distance preferred)
	{
		return g.clampToRect(rect, target, preferred);
	}
}
