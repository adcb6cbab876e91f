package app.layout.tree;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import java.util.Comparator;

class TransformedAngleComparator implements Comparator {
	
	private final LeftRightPlacer owner;
	
	TransformedAngleComparator(LeftRightPlacer owner) {
		this.owner = owner;
	}

	/**
	 * Orders edges by the angle from the first target to the second, after the owner's transform.
	 * Angle 0 or pi (both targets on one line) counts as equal.
	 */
	public int compare(Object o1, Object o2) {
		Node s1 = ((Arc)o1).getTarget();
		Node s2 = ((Arc)o2).getTarget();
		
		LayoutGraph graph = (LayoutGraph)s1.getGraph();
		Distance offset = new Distance(graph.getCenterX(s2) - graph.getCenterX(s1),
									graph.getCenterY(s2) - graph.getCenterY(s1));
		
		offset = LayoutFlags.transformPoint(this.owner.transform, offset);
		double angle = Math.atan2(offset.getY(), offset.getX());
		
		if (angle == 0.0D || Math.abs(angle) == Math.PI)
			return 0;
		
		return angle > 0.0D ? -1 : 1;
	}
}
