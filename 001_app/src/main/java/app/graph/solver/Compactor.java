package app.graph.solver;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.partition.Topological;
import app.sweep.LayoutContext;

/**
 * Ranks the nodes of each filter by longest-path relaxation in topological order. Offsets only
 * ever grow, and a raised predecessor sends the scan back to it.
 */
public class Compactor implements Pass {
	public Compactor() {

	}

	public void apply(LayoutContext context, EdgeFilter left, EdgeFilter right) {
		compact(left);
		compact(right);
	}

	public void compact(EdgeFilter filter)
	{
		Graph itsGraph = filter.getGraph();
		IntMap itsOffsets = itsGraph.newIntMap();
		// order maps a node index to its position in the topological order, so it is sized by the
		// largest index, not the node count.
		int order[] = new int[itsGraph.nodeCount()];


		// Only the order this fills is used; the return value is not read.
		Topological.isAcyclic(itsGraph, order);
		Node sorted[] = new Node[itsGraph.getNodeCount()];

		{ NodeIterator ni = itsGraph.nodeIterator();

		while (ni.hasCurrent())
		{
		Node n = ni.getFirst();
			{
			// Every offset starts at zero, so a node that nothing raises ends with rank 0.
			itsOffsets.setDouble( n,0);
			sorted[order[n.getIndex()]] = n;

		ni.next(); if (FilterNode.stopping) break; };
		}

		}

		int index = 0;
		// a raised predecessor restarts the scan at its position in the topological order
		scan:
		while (index < sorted.length)
		{
		Node n = sorted[index];

			double cost = itsOffsets.getDouble(n);


			// The rank is the offset truncated to int, e.g. 3.7 becomes 3.
			try { filter.nodeOf(n).setRank((int) cost);

			if (FilterNode.stopping) return;

			// An offset above 100000 is taken to mean the relaxation cycles, and the pass aborts.
			if (cost > 100000) throw new RuntimeException( "Compaction did not terminate ...");

			}catch (RuntimeException e) {throw e;}

			FilterNode tn = filter.nodeOf(n);

			Constraint c = filter.incoming(tn);


			// The segment below is pulled up to this one only when nothing else holds it from
			// above: then raising it moves no other segment, and the scan ends.
			if (c != null && c.getTo() == tn && c.getFrom().getVertex().outDegree() == 1)
			{
			Node target = c.getFrom().getVertex();

				if (itsOffsets.getDouble(target)< cost - c.getCost())
				{
				itsOffsets.setDouble(target, cost - c.getCost());

				index = order[target.getIndex()]; if (!FilterNode.stopping) continue scan;
				}
			}

			{ ArcIterator ai = n.newReverseCursor();

				while (ai.hasCurrent())
				{
				Arc a = ai.getNode();

				double weight = filter.weight(a);
				double score = cost + weight;
				double current = itsOffsets.getDouble(a.getTarget());

					if (FilterNode.stopping) continue scan;

					// The target keeps the largest cost plus weight seen, e.g. 2 + 3 replaces 4
					// but 2 + 1 does not.
					if (score > current)
						itsOffsets.setDouble(a.getTarget(), cost + weight);

				ai.next(); if (FilterNode.stopping) break; }
			}

			index++;
			if (FilterNode.stopping) break;
		}
		// the ranks are set on the segments; the offsets are no longer needed
		itsGraph.disposeIntMap(itsOffsets);
	}

	public void setOffset(EdgeFilter filter,IntMap offsets, Node n, double val)

	{
		try {
			offsets.setDouble(n, val);

		if (val > 100000)
		  throw new RuntimeException( "Compaction did not terminate ...");

      } catch (RuntimeException e) {throw e;}
    }
}
