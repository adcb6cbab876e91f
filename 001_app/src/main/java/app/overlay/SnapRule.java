package app.overlay;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.graph.Node;

/**
 * Adds guides for the pairs of nodes in a rectangle by the space between them along one axis: y
 * between rows, x between columns.
 */
abstract class SnapRule {

	/**
	 * Calls addBetween for each pair of the nodes inside bounds with where the earlier one ends
	 * (dist) and where the later one starts (scalingFactor) along the axis, y when rows is set.
	 */
	void snapRows(EditableValue graph, Collection nodes, Rectangle2D bounds, boolean rows) {
		List inside = new ArrayList();
		for (Object n : nodes)
			if (graph.endOf((Node) n).getBounds().intersects(bounds))
				inside.add(n);
		for (int i = 0; i < inside.size(); i++)
			for (int j = i + 1; j < inside.size(); j++) {
				Node n1 = (Node) inside.get(i), n2 = (Node) inside.get(j);
				Rectangle2D a = graph.endOf(n1).getBounds(), b = graph.endOf(n2).getBounds();
				double aStart = rows ? a.getY() : a.getX(), aEnd = rows ? a.getMaxY() : a.getMaxX();
				double bStart = rows ? b.getY() : b.getX(), bEnd = rows ? b.getMaxY() : b.getMaxX();
				addBetween(n1, n2, rows, aStart <= bStart ? aEnd : bEnd, Math.max(aStart, bStart));
			}
	}

	protected abstract void addBetween(Node n1, Node n2, boolean selected, double dist, double scalingFactor);
}
