/*
 * Shifts a subtree result horizontally so that its bounds are centered over the horizontal span of
 * the node's children.
 */
package app.layout.tree;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import java.awt.geom.Rectangle2D;
import java.util.List;

class ParentCentering extends PlacementStrategy {
	protected void place(SubtreeResult result, List resultList, Rectangle2D bbox, double offset) {
		Matrix2D m2d = result.getTransform();
		
		Node node = result.getNode();
		LayoutGraph drawable = (LayoutGraph) node.getGraph();
		Rectangle2D bounds = result.getBounds();
		
		double minX = Double.MAX_VALUE;
		double maxX = -1.7976931348623157E308D;
		
		for (Arc a = node.getFirstOut(); a != null; a = a.nextOut()) {
			Node targetNode = a.getTarget();
			DirectedExtent extent;
			// Each child box is mapped through the inverse of the result's transform, so the span
			// is measured in the result's own frame.
			extent = new DirectedExtent(Matrix2D.getInverseOf(m2d), drawable.getNodeBox(targetNode));
			double nodeX = extent.getOriginX();
			double nodeWidth = extent.getDeltaX();
			
			if (nodeX < minX)
				minX = nodeX;
			
			if (nodeX + nodeWidth > maxX)
				maxX = nodeX + nodeWidth;
		}
		
		double width = bounds.getWidth();
		
		double center = (minX + maxX) * 0.5D;
		// Example: children span x 10 to 50, so center is 30; bounds with minX 0 and width 20 move
		// by 0 + 30 - 10 = 20, which places them at 20 to 40, centered on 30.
		result.move(-bounds.getMinX() + (center - width * 0.5D), 0);
	}
}
