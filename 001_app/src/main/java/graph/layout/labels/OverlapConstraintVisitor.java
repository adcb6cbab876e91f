/*
 * Receives pairs of edge items, skips pairs that share an endpoint, and tests whether their
 * straight segments intersect. For each crossing, both edges' node-index pairs get higher costs,
 * the crossing edge is stored in edgePaths, and the changed flag is set for the caller to read.
 */
package graph.layout.labels;

import app.geom.Distance;
import app.geom.Geometry;
import app.geom.PairListener;
import app.graph.Arc;
import app.graph.IntMap;
import app.graph.NodeList;

/**
 * Raises the cost of node pairs whose edges cross each other.
 * 
 */
class OverlapConstraintVisitor implements PairListener {
	
	private double[][] costs;
	private NodeList[][] edgePaths;
	private IntMap nodeIndexMap;
	
	private boolean changed;

	OverlapConstraintVisitor(double[][] costs, NodeList[][] edgePaths, IntMap nodeIndexMap) {
		
		this.costs = costs;
		this.edgePaths = edgePaths;
		this.nodeIndexMap = nodeIndexMap;
	}

	boolean isChanged() { return changed; }
	
	public void accept(Object element1, Object element2) {

		EdgeBoundsItem item1 = (EdgeBoundsItem) element1;
		EdgeBoundsItem item2 = (EdgeBoundsItem) element2;

		Arc edge1 = item1.getEdge();
		Arc edge2 = item2.getEdge();

		//--edges must not be attached to the same node--
		if (edge1.getSource() == edge2.getSource() || edge1.getSource() == edge2.getTarget() ||
				edge1.getTarget() == edge2.getTarget() || edge1.getTarget() == edge2.getSource())
			return;

		Distance source1 = item1.getSourcePos();
		Distance target1 = item1.getTargetPos();
		Distance source2 = item2.getSourcePos();
		Distance target2 = item2.getTargetPos();

		//--up the cost associated with this path pair--
		if (Geometry.segmentsIntersect(source1.getX(), source1.getY(), target1.getX(), target1.getY(),
				source2.getX(), source2.getY(), target2.getX(), target2.getY())) {

			changed = true;

			updatePair(edge1);
			updatePair(edge2);
		}
	}

	private void updatePair(Arc edge) {

		int pair1 = nodeIndexMap.getInt(edge.getSource());
		int pair2 = nodeIndexMap.getInt(edge.getTarget());

		// A lower source index writes the cell as [source][target]; otherwise the cell is
		// [target][source].
		if (pair1 < pair2) {

			accumulateCost(edge, pair1, pair2);

			if (!Flags.DEBUG) return;
		}

		accumulateCost(edge, pair2, pair1);
	}

	private void accumulateCost(Arc edge, int pair1, int pair2) {

		if (costs[pair1][pair2] == 0) {

			// The first write seeds a cell with a negative cyclic index distance. With 10 rows and
			// indices 2 and 9, min(7, 3) / 10 = 0.3, so the cell starts at -0.3 and becomes 9.7
			// after the +10.
			double val = (double) Math.min(pair2 - pair1, costs.length - (pair2 - pair1)) / costs.length;

			costs[pair1][pair2] = -val;
		}

		costs[pair1][pair2] += 10;
		// Each crossing replaces the list, so it holds only the latest edge for that pair.
		edgePaths[pair1][pair2] = new NodeList(edge);
	}
}
