package graph.layout.labels;

import java.util.Comparator;

import app.config.ArraySorter;
import app.geom.Geometry;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.Node;

/**
 * Orders edges by angle, breaking ties by a secondary value that may wrap around.
 * 
 */
class AngleOrderComparator implements Comparator {
	
	CapacityMap angles;
	CapacityMap radii;
	Node centerNode;
	
	private final RadialContext context;
	
	AngleOrderComparator(RadialContext context, CapacityMap angles, CapacityMap radii, Node centerNode) {
		
		this.context = context;
		
		this.angles = angles;
		this.radii = radii;
		this.centerNode = centerNode;
	}

	public int compare(Object object1, Object object2) {
		
		Arc edge1 = (Arc) object1;
		Arc edge2 = (Arc) object2;

		int primaryCompare = ArraySorter.compare(angles.getDouble(edge1), angles.getDouble(edge2));
		if (primaryCompare != 0) return primaryCompare;

		// We employ a secondary comparison of angles for wrap-around conditions:
		if (RadialContext.hasWrapAround(context)) {

			// When the angles are equal, the edges fall back to their radii values, which are
			// compared as angles.
			double radius1 = radii.getDouble(edge1);
			double radius2 = radii.getDouble(edge2);

			if (edge1.getSource() == centerNode) {

				// normalize the angle of the first edge:
				double startAngle = Geometry.normalizeAngle(angles.getDouble(edge1));
				// the reference angle lies opposite to it:
				double rightAngle = RadialContext.wrapAngle(startAngle + Math.PI);

				// values below the reference angle are moved one full turn further:
				radius1 = RadialContext.wrapAngle(radius1);
				radius2 = RadialContext.wrapAngle(radius2);

				// For edges leaving centerNode, values below the angle opposite edge1 gain a full
				// turn, so the order starts half a turn past edge1.
				if (radius1 < rightAngle) radius1 += 2 * Math.PI;
				if (radius2 < rightAngle) radius2 += 2 * Math.PI;
			}

			// Without wrap-around, edges with equal angles compare as equal.
			if (radius1 > radius2) return 1;
			else if (radius2 > radius1) return -1;
			else return 0;

		} else
			return 0;
	}
}
