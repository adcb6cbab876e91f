/*
 * Builds constraints for the right and left EdgeFilters by sweeping their segments, ranks them,
 * and alternates sides until the cost stops dropping. apply starts with the right side and then
 * alternates; after each runPhase it measures GraphBuilder.costDelta and goes on only while that
 * cost is lower than the one measured before and shouldContinue allows it. runPhase sorts start
 * and end events with EdgeOrder and keeps open segments in a SortedNodeSet. It links each new
 * segment to nearby open neighbours it does not cross, then ranks the filter as mode selects.
 */
package app.graph.solver;

import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.PathIterator;
import app.graph.Slot;
import app.partition.Flags;
import app.sweep.LayoutContext;
import app.sweep.PortSide;

public class Solver implements Pass
{
	public static final int MODE_OFF = 0;
	public static final int MODE_ON = 1;
	public static final int MODE_AUTO = 2;

	/**
	 * Read by runPhase: 0 compacts with Compactor, 1 and 2 run a balanced RankSolver, and any
	 * other value runs neither.
	 */
	private int mode = MODE_AUTO;
	/**
	 * Time budget in milliseconds from the start of apply; Long.MAX_VALUE means no limit.
	 */
	private long limit = Long.MAX_VALUE;
	private long startTime;
	private Flags timer;


	public Solver()
	{
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public int getMode()
	{
		return mode;
	}

	public long getLimit()
	{ return limit;
	}


	public void setLimit(long limit)
	{ this.limit = limit;
	}

	public void apply(LayoutContext context, EdgeFilter left, EdgeFilter right)
	{
		startTime = System.currentTimeMillis();
		timer = Flags.create(context.getGraph());

		GraphBuilder builder = new GraphBuilder(left, right);

		builder.setContext(context);

		int currentMode = 1;

		int nextMode = 0;

		// Integer.MAX_VALUE, so any first cost below it counts as a change.
		int bestCost = 2147483647;

		boolean hasChanged = true;

		while (hasChanged && shouldContinue(context.getGraph()))
		{
			hasChanged = false;
			switch (currentMode) {
				case 0:
					nextMode = 1;

					runPhase(context, left, PortSide.LEFT);


					int tmpCost = GraphBuilder.costDelta(context,left,right);

					if (tmpCost < bestCost)
						hasChanged = true;

					// bestCost takes every new cost, so the loop ends as soon as one phase fails
					// to lower the previous phase's cost. Example: costs 10, 8, 8 stop after the
					// third phase.
					bestCost = tmpCost;

					if (!FilterNode.stopping) break;
				case 1:
					nextMode = 0;

					runPhase(context, right, PortSide.RIGHT);

					tmpCost = GraphBuilder.costDelta(context, left, right);

					if (tmpCost < bestCost)
						hasChanged = true;

					bestCost = tmpCost;
					break;
				default:
					break;
			}
			currentMode = nextMode;
			if (FilterNode.stopping) break;
		}
	}

	/**
	 * An expired timer always stops the loop; otherwise graphs with fewer than 20 edges ignore
	 * limit, and larger ones stop once limit milliseconds have passed since apply began.
	 */
	private boolean shouldContinue(Graph g)
	{
		if (timer.isExpired())
			return false;
		if (g.getEdgeCount() < 20)
			return true;
		if (limit != Long.MAX_VALUE)
		{
			long now = System.currentTimeMillis();

			return limit > now - startTime;
		}

		return true;
	}

	public void runPhase(LayoutContext context, EdgeFilter filter, PortSide side)
	{
		filter.reset();
		// Each segment yields two events, at the ranks of its prev and next nodes, sorted by
		// EdgeOrder.
		PathIterator events = buildEventList(filter.pathIterator()).cursor();

		SortedNodeSet nodes = new SortedNodeSet(filter);


		while (events.hasCurrent())
		{
		Event e = (Event) events.getCurrent();

			int tag  = e.getKind();
			if (FilterNode.stopping) {
				break;
			}
			switch (tag) {
				case Tag.TAG_A:
					FilterNode m = e.getNode();

					// low is the rank of m's prev node. Open neighbours are scanned outward from
					// m's nearest slot in both directions, skipping same-rank and redundant ones.
					// Each neighbour m does not cross gets a link of weight 1, raised by an order
					// plus an extra when the two share neither prev nor next. The link runs from
					// the neighbour to m on the getNext side and from m to it on the getPrev side.
					Slot cur = nodes.findNearest(m);
					int low = m.getPrev().getRank();

					Slot curLeft = cur.getNext();
					while (curLeft != null) {
						FilterNode n = (FilterNode) curLeft.getValue();

						// skip neighbours on the same rank and redundant ones
						while (n != null && (n.getRank() == m.getRank() || isRedundant(m, n))) {
							curLeft = curLeft.getNext();
							n = curLeft != null ? (FilterNode) curLeft.getValue() : null;
						}
						// n is null only when skipping ran past the end of the set, which leaves
						// curLeft null too, so continue ends the loop.
						if (n == null) {
							continue;
						}
						if (isCrossing(context, n, m) == false) {
							int factor = 1;
							if (sameSide(n, m) == false) {
								factor += (n.getOrder() + m.getExtra());
							}

							filter.link(n, m, factor);
						}

						// The scan in this direction stops at the first neighbour whose prev and
						// next ranks strictly enclose low. Example: with low 3, a neighbour
						// spanning 1 to 5 stops it; one spanning 3 to 5 does not.
						if ((n.getPrev().getRank() < low) && (low < n.getNext().getRank())) {
							curLeft = null;
						}
						else {
							curLeft = curLeft.getNext();
						}
						if (FilterNode.stopping) break;
					}

					Slot curRight = cur.getPrev();
					while (curRight != null) {
						FilterNode n = (FilterNode) curRight.getValue();

						// skip neighbours on the same rank and redundant ones
						while (n != null && (n.getRank() == m.getRank() || isRedundant(m, n))) {
							curRight = curRight.getPrev();
							n = curRight != null ? (FilterNode) curRight.getValue() : null;
						}
						if (n == null) {
							continue;
						}
						if (isCrossing(context, m, n) == false) {
							int factor = 1;
							if (sameSide(m, n) == false) {
								factor += (m.getOrder() + n.getExtra());
							}

							filter.link(m, n, factor);
						}

						if ((n.getPrev().getRank() < low) && (low < n.getNext().getRank())) {
							curRight = null;
						}
						else {
							curRight = curRight.getPrev();
						}
						if (FilterNode.stopping) break;
					}
					break;
				// Removing the segment from the open set keeps later segments from seeing it.
				case Tag.TAG_B:
					nodes.remove(e.getNode());
					break;
				default:
					break;
			}

			events.next(); if (FilterNode.stopping) break; }

		switch (mode) {
			case 0:
				Compactor c = new Compactor();
				c.compact(filter);
				if (!FilterNode.stopping) return;
				break;
			case 1:
			case 2:
				break;
			default:
				return;
		}
		RankSolver solver = new RankSolver();
		solver.setBalanced(true);
		solver.solve(filter);
	}

	/**
	 * Takes first the node whose prev has the lower rank, or n2 on a tie. The pair is redundant
	 * when the first node's next and the second's prev are distinct nodes on the same rank, each
	 * with exactly two edge entries. Those two must then match the first node's last entry and the
	 * second's first entry, either at their last entries with a shared prev or at their first
	 * entries with a shared next.
	 */
	private static boolean isRedundant(FilterNode n1, FilterNode n2)
	{
		FilterNode n1q = n1.getPrev().getRank() < n2.getPrev().getRank() ? n1 : n2;
		FilterNode n2q = n1q == n1 ? n2 : n1;

		FilterNode n1pq = n1q.getNext();
		FilterNode n2pq = n2q.getPrev();

		if ((n1pq.getRank() == n2pq.getRank()) && (n1pq != n2pq) && (n1pq.getEdgeCount() == 2.0D) && (n2pq.getEdgeCount() == 2.0D)) {
			Node l1 = n1q.getLastEdge();
			Node f2 = n2q.getFirstEdge();

			if (((n1pq.getLastEdge() == l1) && (n2pq.getLastEdge() == f2) && (n1pq.getPrev() == n2pq.getPrev())) || ((n1pq.getFirstEdge() == l1) && (n2pq.getFirstEdge() == f2) && (n1pq.getNext() == n2pq.getNext()))) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * True when the two share a prev or a next node; runPhase then keeps the link weight at 1.
	 */
	private static boolean sameSide(FilterNode e1, FilterNode e2)
	{
		return (e1.getPrev() == e2.getPrev()) || (e1.getNext() == e2.getNext());
	}


	protected EdgeList buildEventList(PathIterator nodes)
	{
		EdgeList s = new EdgeList();

		while (nodes.hasCurrent())
		{
			FilterNode n = (FilterNode) nodes.getCurrent();

			Event e1 = new Event(n.getPrev().getRank(),0,n);
			Event e2 = new Event(n.getNext().getRank(),1,n);

			s.add(e1);
			s.add(e2);

			// If stopping is set, the events come back unsorted.
			nodes.next(); if (FilterNode.stopping) return s; }

		s.sort(new EdgeOrder(this));

		return s;
	}


	/**
	 * Segments that meet, where one's next is the other's prev in either order, cross when an arc
	 * leads from the earlier one's last entry to the later one's first entry. Segments that do not
	 * meet never count as crossing.
	 */
	protected static boolean isCrossing(LayoutContext context, FilterNode from, FilterNode to)
	{
		if (from.getNext() == to.getPrev()) {
			Node from_collector = from.getLastEdge();
			Node to_collector = to.getFirstEdge();

			return from_collector.findOutEdge(to_collector) != null;
		}

		if (to.getNext() == from.getPrev()) {
			Node to_collector = to.getLastEdge();
			Node from_collector = from.getFirstEdge();

			return to_collector.findOutEdge(from_collector) != null;
		}

		return false;
	}
}
