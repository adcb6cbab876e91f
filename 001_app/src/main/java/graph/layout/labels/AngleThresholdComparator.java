package graph.layout.labels;

import java.util.Comparator;

import app.geom.Distance;
import app.graph.IntMap;

/**
 * A comparator used to thresh elements of a node for sorting.
 *
 */

class AngleThresholdComparator implements Comparator {
	
	/**
	 * Maps each compared node to its Distance position; the cast below assumes every node has one.
	 */
	private IntMap values;
	private final double startAngle;
	private final double radius;
	
	/**
	 * Creates a new instance with a node->position mapping.
	 * 
	 * @param values the positions to use when thresholding elements
	 * @param startAngle the starting angle to use when thresholding elements
	 * @param radius the threshold applied to the y coordinate of a position
	 */
	public AngleThresholdComparator(IntMap values, double startAngle, double radius) {
		
		this.values = values;	
		this.startAngle = startAngle;
		this.radius = radius;
	}
	
	private Distance positionOf(Object node) {
		
		return (Distance) values.get(node);
	}
	
	/**
	 * A comparator method which thresholds elements by the y coordinate of their
	 * positions.  Nodes within the threshold are listed first.
	 * 
	 * @param nodeA a node to be ordered relative to another
	 * @param nodeB a node to which the first should be ordered relative
	 * 
	 */
	public int compare(Object nodeA, Object nodeB) {
		
		Distance pointA = positionOf(nodeA);
		Distance pointB = positionOf(nodeB);
		
		//--bring nodes within the threshold first in the list--
		if (pointA.y <= radius && pointB.y > radius) 
			return -1;
		
		// A y exactly equal to radius counts as inside the threshold, so it sorts with the nodes
		// below it.
		if (pointA.y > radius && pointB.y <= radius) 
			return 1;
		
		//--angle distances are relative to the respective start angle--
		double a1 = Distance.distance(pointA.x, pointA.y, startAngle, radius);
		// Distances are only computed once both nodes are on the same side of the threshold.
		double a2 = Distance.distance(pointB.x, pointB.y, startAngle, radius);
		
		//--if nodes are outside of threshold, order in reverse distance--
		if (pointA.y > radius && pointB.y > radius) 			
			return ((a1 > a2) ? -1 : ((a1 < a2) ? 1 : 0));	
		
		// Inside the threshold, nodes go by increasing distance from the start angle; outside, the
		// order is reversed.
		return (a1 > a2) ? 1 : (a1 < a2) ? -1 : 0;		
	}
}
