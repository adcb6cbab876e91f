package app.layout2;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Node;
import app.geom.Distance;
import app.geom.Geometry;
import app.geom.RouteQuery;
import app.geom.SweepInput;

/**
 * <p>Determines the sides of the nodes at which the edges end.</p>
 */
public class LabelPositioner {
		
	/**
	 * Finds the side of the node where the given arc ends.
	 * @return an object representing this side of the node
	 */
	public PortConstraint findSide(LayoutGraph layout, Arc arc,
		boolean isSource, boolean isFixed) {
		Node node = isSource ? arc.getSource() : arc.getTarget();
		
		// The node box is enlarged by 2 on every side, so an end segment that stops on the node
		// border still crosses the enlarged box.
		double x = layout.getNodeX(node) - 2.0,
			y = layout.getNodeY(node) - 2.0;
		double x2 = x + layout.getNodeWidth(node) + 4.0,
			y2 = y + layout.getNodeHeight(node) + 4.0;

		RouteQuery route = layout.getEdgeRoute(arc);
		
		SweepInput segment;
		// The source side is tested with the first segment, and the target side with the last.
		if (isSource) {
			segment = route.getSegment(0);
			if (LayoutGraph.flag != 0)
				segment = route.getSegment(route.getSegmentCount() - 1);
		} else {
			segment = route.getSegment(route.getSegmentCount() - 1);
		}
		
		Distance sp = segment.getStart();
		Distance tp = segment.getEnd();
		// The box edges are tested in this order: minimum x, minimum y, maximum y, maximum x. The
		// first crossing wins, so a segment through a corner gets the earlier edge. If no edge is
		// crossed, the code is 0.
		if (Geometry.segmentsIntersect(
			x, y, x, y2, sp.x, sp.y, tp.x, tp.y))
			return PortConstraint.create((byte) 8, isFixed);
		else if (Geometry.segmentsIntersect(
			x, y, x2, y, sp.x, sp.y, tp.x, tp.y))
			return PortConstraint.create((byte) 1, isFixed);
		else if (Geometry.segmentsIntersect(
			x2, y2, x, y2, sp.x, sp.y, tp.x, tp.y))
			return PortConstraint.create((byte) 2, isFixed);
		else if (Geometry.segmentsIntersect(
			x2, y2, x2, y, sp.x, sp.y, tp.x, tp.y))
			return PortConstraint.create((byte) 4, isFixed);
		else
			return PortConstraint.create((byte) 0, isFixed);
	}

	/**
	 * Stores the end sides of all arcs in the given maps.
	 */
	public void positionLabels(LayoutGraph layout, 
			CapacityMap sourceDirs, CapacityMap targetDirs) {
		// Both source and target sides are stored as not fixed.
		positionLabelList(layout, layout.newArcIterator(),
			sourceDirs, false, targetDirs, false);
	}

	/**
	 * Stores the end sides of the given arcs in the given maps.
	 */
	public void positionLabelList(LayoutGraph layout, 
		ArcIterator arcs, CapacityMap sourceDirs, boolean areFixed,
			CapacityMap targetDirs, boolean areFixed2) {
		int bb = LayoutGraph.flag;
		while (arcs.hasCurrent()) {
			Arc edge = arcs.getNode();
			
			sourceDirs.set(edge, findSide(layout, edge, true, areFixed));
			targetDirs.set(edge, findSide(layout, edge, false, areFixed2));
			
			arcs.next();
			if (bb != 0)
				break;
		}
	}
}
