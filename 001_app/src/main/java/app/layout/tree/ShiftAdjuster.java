package app.layout.tree;

import app.graph.Node;
import app.layout2.LayoutGraph;
import java.awt.geom.Rectangle2D;
import java.util.List;

class ShiftAdjuster extends PlacementStrategy
{
	/**
	 * Shifts the subtree by childCenterX - parentCenterX, so the parent's centre lines up with its
	 * first child's centre. Both centres are measured through the inverse of the subtree matrix.
	 */
	protected void place(SubtreeResult subtree, List children, Rectangle2D newExtent, double vertOffset)
	{
		Node parent = subtree.getNode();
		if (parent.getFirstOut() == null)
			return;
		Node child = parent.getFirstOut().getTarget();
		Matrix2D trans = Matrix2D.getInverseOf(subtree.getTransform());
		LayoutGraph source = (LayoutGraph) parent.getGraph();

		DirectedExtent parentExtent = new DirectedExtent(trans, source.nodeBoxOf(parent));
		DirectedExtent childExtent = new DirectedExtent(trans, source.nodeBoxOf(child));
		subtree.move(-parentExtent.getCenterX() + childExtent.getCenterX(), 0);
	}
}
