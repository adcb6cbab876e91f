package app.layout.chart;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;

/**
 * <code>NodeObject</code> for describing a rectangular area in the plane.
 */
class NodeObject
	extends ClipStrategy {
	private final Node node;
	private final double left, top, right, bottom;
	private final Attributes leftSideMap;
	private final Attributes topSideMap;
	private final Attributes nodeSides;

	/**
	 * Creates a new <code>NodeObject</code> using the given corner and size.
	 */
	NodeObject(Node n0, double left, double top, double width, double height,
		Attributes leftSideMap, Attributes topSideMap,
		Attributes nodeSides) {
		this.node = n0;
		this.left = left;
		this.top = top;
		// Right and bottom are stored as borders, so width 20 at left 5 gives right 25. Sizes are
		// not checked for sign.
		this.right = left + width;
		this.bottom = top + height;
		this.leftSideMap = leftSideMap;
		this.topSideMap = topSideMap;
		this.nodeSides = nodeSides;
	}

	/**
	 * Returns the cost of the given context if the edge, at <code>x</code>
	 * spanning <code>y0</code> to <code>y1</code>, overlaps this object and
	 * is not incident to its node; otherwise 0.
	 */
	double overlapLength(Arc edge, double x, double y0, double y1, CostContext value) {
		Node sN = edge.getSource();
		Node tN = edge.getTarget();
		// edges whose ends share this node's side value are ignored
		if (leftSideMap != null
			&& nodeSides != null
			&& topSideMap != null
			&& topSideMap.getBool(node)) {
			Object side = leftSideMap.get(node);
			Object sourceSide = nodeSides.get(sN);
			Object targetSide = nodeSides.get(tN);
			if ((sourceSide != null && sourceSide.equals(side))
				|| (targetSide != null && targetSide.equals(side))) {
				return 0;
			}
		}

		// Edges incident to this node never count. The test is inclusive on every border, so
		// touching counts as overlap, and it expects y0 <= y1.
		if (node != sN && node != tN) {
			if (x >= left && x <= right && y0 <= bottom && y1 >= top) {
				return value.cost();
			}
		}
		return 0;
	}

	/**
	 * Creates a new <code>SweepEvent</code> at the given x offset which
	 * refers to this object and uses this object's y bounds.
	 */
	SweepEvent createState(boolean open, double x) {
		return new SweepEvent(open, x, top, bottom, this);
	}

	/**
	 * Prints this object.
	 */
	public String toString() {
		return "NodeObject{" + "node=" + node + '}';
	}
}
