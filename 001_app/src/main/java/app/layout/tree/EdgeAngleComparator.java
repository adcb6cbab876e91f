package app.layout.tree;

import java.util.Comparator;

import app.config.Tagged;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * This helper class sorts edges by the value of
 * {@link LayoutGraph#getCenterY(Node)} of their targets, in decreasing order.
 */
class EdgeAngleComparator implements Comparator, Tagged {
	public int compare(final Object _o1, final Object _o2) {
		final Arc c1 = (Arc) _o1;
		final Arc c2 = (Arc) _o2;
		final Node n1 = c1.getTarget();
		final Node n2 = c2.getTarget();
		final LayoutGraph graph = (LayoutGraph) n1.getGraph();
		final double angle1 = graph.getCenterY(n1);
		final double angle2 = graph.getCenterY(n2);
		// Scaling by 100 and truncating makes targets whose center y values differ by less than
		// 0.01 compare equal.
		return (int) (100.0 * (angle2 - angle1));
	}
}
