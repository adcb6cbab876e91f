package app.layout.tree;

import app.graph.Node;
import app.layout2.DrawableSource;
import app.layout2.LayoutGraph;
import java.awt.geom.Rectangle2D;
import java.util.List;

class ShiftAdjuster extends PlacementStrategy
{
	/**
	 * Shifts the subtree by childCenterX - parentCenterX, so the parent's centre lines up with its
	 * neighbour's centre. Both centres are measured through the inverse of the subtree matrix.
	 */
	protected void adjustOffset(SubtreeResult subtree, List children, Rectangle2D newExtent, double vertOffset)
	{
		Node parent = subtree.result().getNode();
		Node child = BaseTreeLayouter.findNeighbour(parent, (LayoutGraph) parent.getGraph()).getTarget();
		Matrix2D trans = Matrix2D.getInverseOf(subtree.getMatrix());
		DrawableSource source = (DrawableSource) parent.getGraph();

		DirectedExtent parentExtent = new DirectedExtent(trans, source.nodeBoxOf(parent));
		DirectedExtent childExtent = new DirectedExtent(trans, source.nodeBoxOf(child));
		subtree.shift(-parentExtent.getCenterX() + childExtent.getCenterX());
	}
}
