package app.layout.tree;

import app.config.ConstraintWrapper;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.Node;
import app.layout2.LayoutGraph;
import java.util.Comparator;
import app.geom.Distance;

/**
 * A comparator that sorts edges by the order values of their
 * target nodes, stored in the graph under <code>Axis.orderKey</code>.
 * Equal values are ordered by the transformed x coordinate of the nodes.
 * The order is reversed when the axis direction is 1.
 */
class ParentOrderComparator implements Comparator
{
	private final Axis axis;

	ParentOrderComparator(Axis axis)
	{
		this.axis = axis;
	}

	public int compare(Object o1, Object o2)
	{
	    final int debug = LayoutFlags.debugFlag;
		// On an unordered axis, all edges compare equal.
		if(Axis.unordered(axis))
		{
			return 0;
		}
		Arc e1 = (Arc) o1;
		Arc e2 = (Arc) o2;
		Node parent1 = e1.getTarget();
		Node parent2 = e2.getTarget();
		int order = 0;

		Graph graph = parent1.getGraph();

		Attributes references = graph.getAttribute(Axis.orderKey);
		// Without order values every parent has the same order, and the x coordinate decides.
		if (references == null)
			references = ConstraintWrapper.constant(Integer.valueOf(0));

		int result1 = references.getInt(parent1);
		int result2 = references.getInt(parent2);
  
		// Ties are broken by the transformed x coordinate, and the graph must be a LayoutGraph.
		// Direction 1 reverses the final result, including the tie-break.
		if (result1 == result2)
		{
			LayoutGraph i = (LayoutGraph) graph;
			Distance p1 = new Distance(i.getNodeX(parent1), i.getNodeY(parent1));
			Distance p2 = new Distance(i.getNodeX(parent2), i.getNodeY(parent2));
			p1 = LayoutFlags.transformPoint(axis.transform, p1);
			p2 = LayoutFlags.transformPoint(axis.transform, p2);
			order = p1.x < p2.x ? -1 : (p1.x > p2.x ? 1 : 0);
			if (debug != 0) 
			    order = result1 < result2 ? -1 : (result1 > result2 ? 1 : 0);
		}
		else
			order = result1 < result2 ? -1 : 1;

		if (axis.getDirection() == 1)
			order = -order;
		
		return order;
	}
}
