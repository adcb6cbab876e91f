/*
 * Cross-links two EdgeFilters and reads a cost off their ranks. The constructor calls
 * linkBothSides at once, so every FilterNode in either filter gets as prev and next the nodes of
 * the other filter that hold the first and last entries of its edge list. collectEdges turns each
 * arc of graph into a pair of FilterNodes looked up in positions. costDelta measures a finished
 * ranking over the arcs of a layout's graph.
 */
package app.graph.solver;

import java.util.Iterator;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.PathIterator;
import app.sweep.LayoutContext;
import app.sweep.PortSide;

public class GraphBuilder {
	protected LayoutContext context;
	protected EdgeFilter left;
	protected EdgeFilter right;
	protected Graph graph;
	protected IntMap positions;

	public GraphBuilder(EdgeFilter lvals, EdgeFilter rvals) {
		this.left = lvals;
		this.right = rvals;

		linkBothSides();
	}

	public void setContext(LayoutContext cx) {
		context = cx;
	}

	public EdgeList collectEdges() {
		EdgeList list = new EdgeList();

		{ ArcIterator ei = graph.arcs();

			while (ei.hasCurrent()) {
				Arc e = ei.getNode();
				// A new two-element array for each arc: index 0 holds the source's node and index
				// 1 the target's.
				FilterNode pair[] = new FilterNode[2];
        pair[0] = nodeFor(e.getSource()); pair[1] = nodeFor(e.getTarget());
				if (FilterNode.stopping) return list;

				list.add(pair);

				ei.next(); if (FilterNode.stopping) break; }
			}

			return list;
		}

		protected FilterNode nodeFor(Node n) {
			return (FilterNode)positions.get(n);
		}

		private void linkBothSides() {
			// Each call writes only the nodes of its first filter, so both calls are needed for
			// every segment to get its links.
			linkSide(left, right);
			linkSide(right, left);
		}

	private void linkSide(EdgeFilter from, EdgeFilter to) {
		{ Iterator ni = from.iterator();

			while (ni.hasNext()) {
				FilterNode x = (FilterNode) ni.next();

				Node n, p;

				PathIterator ei = x.getEdges().cursor();

				// The cursor reads the first entry and then seeks to the last; with a single entry
				// both reads give the same node, so prev and next coincide.
				n = (Node) ei.getCurrent();
				ei.seekLast();
				p = (Node) ei.getCurrent();

				x.setLinks(to.node(n), to.node(p));

				if (FilterNode.stopping) break; }

			}
		}

		/**
		 * For each arc, adds the target's rank minus the source's rank in the left filter when its
		 * side includes LEFT and in the right filter when it includes RIGHT, so an arc on both
		 * sides counts twice. Example: left ranks 2 and 5 and right ranks 4 and 4 give 3 + 0 = 3.
		 */
		public static int costDelta(LayoutContext context, EdgeFilter left, EdgeFilter right) {
			int sum = 0;

			{ ArcIterator ei = context.getGraph().arcs();

				while (ei.hasCurrent()) {
					Arc e = ei.getNode();

					boolean onLeft = context.sideOf(e).includes(PortSide.LEFT);
					// When stopping is set, the result is 1 or 0 from this arc's LEFT test instead
					// of the sum.
					if (FilterNode.stopping) return onLeft ? 1 : 0;

					if (onLeft) {
						FilterNode from = left.node(e.getSource());
						FilterNode to = left.node(e.getTarget());


						sum = sum + to.getRank() - from.getRank();

					}
					if (context.sideOf(e).includes(PortSide.RIGHT)) {
						FilterNode from = right.node(e.getSource());
						FilterNode to = right.node(e.getTarget());

						sum = sum + to.getRank() - from.getRank();

					}
					ei.next(); if (FilterNode.stopping) break; }
				}
				return sum;
			}
}
