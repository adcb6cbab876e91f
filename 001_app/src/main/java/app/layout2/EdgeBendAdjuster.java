/*
 * Runs an optional core layouter, then moves edge ends onto the node outline reported by an
 * IntersectionCalculator taken from the graph's source and target attributes. For each end, the
 * direction comes from the nearest bend, or from the opposite anchor when there is none. The
 * calculator returns the crossing as an offset from the node center. When that point lies off the
 * line of the end segment, the old end is kept as an extra bend so the route's shape is preserved.
 * The Vertex items of each touched edge have their bounds saved first and are re-anchored after
 * every edge is done.
 */
package app.layout2;

import java.util.HashMap;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeList;

public class EdgeBendAdjuster extends DelegatingLayouter implements CoreLayouterHolder
{

	/**
	 * Per-axis distance below which a computed end counts as unchanged; with 0.2, (10, 10) and
	 * (10.1, 10.15) are near, but (10.3, 10) is not.
	 */
	protected double tolerance = 0.20000000000000001D;

	public EdgeBendAdjuster()
	{
		super((CoreLayouter) null);
	}

	public EdgeBendAdjuster(CoreLayouter corelayouter)
	{
		super(corelayouter);
	}

	/**
	 * A null graph is rejected; with no core layouter any graph is accepted, otherwise the core
	 * decides.
	 */
	public boolean canLayout(LayoutGraph layoutgraph)
	{
		if (layoutgraph == null)
			return false;
		CoreLayouter corelayouter = getCoreLayouter();
		return corelayouter == null || corelayouter.canLayout(layoutgraph);
	}

	/**
	 * Ends are adjusted on the core's final routes, and restoreBends must come after all
	 * adjustments because it also clears the saved bounds.
	 */
	public void doLayout(LayoutGraph layoutgraph)
	{
		CoreLayouter corelayouter = getCoreLayouter();
		if (corelayouter != null)
			corelayouter.doLayout(layoutgraph);
		adjustEdgeEnds(layoutgraph);
		restoreBends(layoutgraph);
	}

	/**
	 * For each edge the source end is handled before the target end; an end is skipped when its
	 * constraint is strong or no calculator is registered for the edge.
	 */
	protected void adjustEdgeEnds(LayoutGraph layoutgraph)
	{
		int guard = LayoutGraph.flag;
		Attributes sourcePlacers = layoutgraph
				.getAttributes(IntersectionCalculator.SOURCE_INTERSECTION_CALCULATOR_DPKEY);
		Attributes targetPlacers = layoutgraph
				.getAttributes(IntersectionCalculator.TARGET_INTERSECTION_CALCULATOR_DPKEY);
		Attributes sourceConstraints = layoutgraph.getAttributes(LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY);
		Attributes targetConstraints = layoutgraph.getAttributes(LayoutKeys.TARGET_PORT_CONSTRAINT_KEY);
		for (ArcIterator arciterator = layoutgraph.arcIterator(); arciterator
				.valid();)
		{
			Arc arc = arciterator.current();
			Polyline polyline = layoutgraph.getEdgeLayout(arc);
			IntersectionCalculator labelplacer = null;
			if (sourcePlacers != null && !isFixedEdge(sourceConstraints, arc))
				labelplacer = (IntersectionCalculator) sourcePlacers.get(arc);
			if (labelplacer != null)
			{
				Node node = arc.getSource();
				Distance previous;
				// The reference point is the first bend, so the direction follows the first
				// segment; with no bends it is the target anchor.
				if (polyline.pointCount() > 0)
				{
					previous = polyline.getPoint(0);
					if (guard != 0)
						previous = layoutgraph.computeTargetAnchor(arc);
				} else
				{
					previous = layoutgraph.computeTargetAnchor(arc);
				}
				Distance end = layoutgraph.computeSourceAnchor(arc);
				double endX = end.x;
				double endY = end.y;
				double dx = endX - previous.x;
				double dy = endY - previous.y;
				double length = Math.sqrt(dx * dx + dy * dy);
				// Skips ends whose reference point is under 0.001 away, since the direction could
				// not be normalised.
				if (length > 0.001D)
				{
					dx /= length;
					dy /= length;
					Distance center = layoutgraph.getCenter(node);
					NodeLayout nodelayout = layoutgraph.getNodeLayout(node);
					// Passes the current end relative to the node center and the unit direction
					// toward the node; the result is an offset from the center, or null when no
					// point is found.
					Distance offset = labelplacer.calculateIntersection(nodelayout, endX - center.x,
							endY - center.y, dx, dy);
					if (offset != null)
					{
						double placedX = center.x + offset.x;
						double placedY = center.y + offset.y;
						// If the new point is within tolerance of the current end, this end of the
						// edge is left unchanged.
						if (!isNear(placedX, placedY, endX, endY))
						{
							// Cross product of the unit direction with the vector from the
							// reference point to the new point; its absolute value is the new
							// point's distance from the segment's line. Example: reference (0,0),
							// end (10,0), new point (10,3) gives dx=1, dy=0, deviation -3, so a
							// bend is kept.
							double deviation = dy * (center.x + offset.x - previous.x)
									- dx
									* (center.y + offset.y - previous.y);
							adjust:
							{
								if (Math.abs(deviation) > 0.001D)
								{
									// Keep the old end as the first bend by shifting all points back.
									polyline.addPoint(end.x, end.y);
									for (int i = polyline.pointCount() - 1; i > 0; i--)
									{
										Distance before = polyline.getPoint(i - 1);
										polyline.setPoint(i, before.x, before.y);
										if (guard != 0)
											break adjust;
									}

									polyline.setPoint(0, end.x, end.y);
								}
								// Bounds are captured before setEdgeSourcePoint moves the end, and
								// also when no bend was inserted.
								saveBends(layoutgraph, arc);
							}
							// Passes the center-relative offset as calculateIntersection returned
							// it.
							layoutgraph.setEdgeSourcePoint(arc, offset);
						}
					}
				}
			}
			// Same steps for the target end; the last bend read here may be the point just
			// inserted for the source end.
			IntersectionCalculator labelplacer1 = null;
			if (targetPlacers != null && !isFixedEdge(targetConstraints, arc))
				labelplacer1 = (IntersectionCalculator) targetPlacers.get(arc);
			if (labelplacer1 != null)
			{
				Node node1 = arc.getTarget();
				Distance previous;
				if (polyline.pointCount() > 0)
				{
					previous = polyline.getPoint(polyline.pointCount() - 1);
					if (guard != 0)
						previous = layoutgraph.computeSourceAnchor(arc);
				} else
				{
					previous = layoutgraph.computeSourceAnchor(arc);
				}
				Distance end = layoutgraph.computeTargetAnchor(arc);
				double endX = end.x;
				double endY = end.y;
				double dx = endX - previous.x;
				double dy = endY - previous.y;
				double length = Math.sqrt(dx * dx + dy * dy);
				if (length > 0.001D)
				{
					dx /= length;
					dy /= length;
					Distance center = layoutgraph.getCenter(node1);
					NodeLayout nodelayout1 = layoutgraph.getNodeLayout(node1);
					Distance offset = labelplacer1.calculateIntersection(nodelayout1, endX - center.x,
							endY - center.y, dx, dy);
					if (offset != null)
					{
						double placedX = center.x + offset.x;
						double placedY = center.y + offset.y;
						if (!isNear(placedX, placedY, endX, endY))
						{
							double deviation = dy * (center.x + offset.x - previous.x)
									- dx
									* (center.y + offset.y - previous.y);
							// Here the old target end is appended, so it becomes the last bend.
							if (Math.abs(deviation) > 0.001D)
								polyline.addPoint(end.x, end.y);
							saveBends(layoutgraph, arc);
							layoutgraph.setEdgeTargetPoint(arc, offset);
						}
					}
				}
			}
			arciterator.next();
			if (guard != 0)
				break;
		}

	}

	/**
	 * Both axes must be strictly within tolerance; a difference of exactly tolerance is not near.
	 */
	protected boolean isNear(double x1, double y1, double x2, double y2)
	{
		return Math.abs(x1 - x2) < tolerance && Math.abs(y1 - y2) < tolerance;
	}

	/**
	 * True only for a PortConstraint whose isStrong() holds; a missing provider or any other value
	 * leaves the end free to move.
	 */
	private static boolean isFixedEdge(Attributes attributes, Arc arc)
	{
		if (attributes != null && attributes.get(arc) instanceof PortConstraint)
			return ((PortConstraint) attributes.get(arc)).isStrong();
		return false;
	}

	/**
	 * Records, once per edge, the bounds each Vertex gets from its label strategy under the
	 * current layout. The arc is stored with a null value as a marker, so a second call for the
	 * target end returns early. Edges without a Vertex array are neither recorded nor restored.
	 */
	private void saveBends(LayoutGraph layoutgraph, Arc arc)
	{
		int guard = LayoutGraph.flag;
		Vertex bends[] = layoutgraph.getEdgeArray(arc);
		if (bends != null)
		{
			// Both containers are created on the first saved edge and dropped by restoreBends.
			if (savedBends == null)
			{
				savedBends = new HashMap();
				adjustedEdges = new NodeList();
			}
			if (savedBends.containsKey(arc))
				return;
			savedBends.put(arc, null);
			for (int i = 0; i < bends.length; i++)
			{
				Vertex bend = bends[i];
				DoubleRect bounds = bend.getLabelStrategy()
						.placeLabel(
								bend.getLabelModel().getBounds(),
								layoutgraph.getEdgeLayout(arc),
								layoutgraph.getNodeLayout(arc.getSource()),
								layoutgraph.getNodeLayout(arc.getTarget()),
								bend.getUserData());
				savedBends.put(bend, new DoubleRect(bounds));
				if (guard != 0)
					break;
			}

			if (guard == 0)
				adjustedEdges.add(arc);
		}
	}

	/**
	 * For each recorded edge, turns the saved absolute bounds back into user data relative to the
	 * edge's new route and end nodes, so the items keep their position. Both fields are cleared
	 * even when nothing was saved.
	 */
	private void restoreBends(LayoutGraph layoutgraph)
	{
		int guard = LayoutGraph.flag;
		if (savedBends != null)
		{
			for (ArcIterator arciterator = adjustedEdges.newCursor(); arciterator
					.valid();)
			{
				Arc arc = arciterator.current();
				Vertex bends[] = layoutgraph.getEdgeArray(arc);
				if (guard != 0)
					return;
				if (bends != null)
				{
					for (int i = 0; i < bends.length; i++)
					{
						Vertex bend = bends[i];
						DoubleRect bounds = (DoubleRect) savedBends
								.get(bend);
						bend
								.setUserData(bend
										.getLabelStrategy()
										.computePolarData(
												bounds,
												layoutgraph.getEdgeLayout(arc),
												layoutgraph.getNodeLayout(arc
														.getSource()),
												layoutgraph.getNodeLayout(arc
														.getTarget())));
						if (guard != 0)
							break;
					}

				}
				arciterator.next();
				if (guard != 0)
					break;
			}

		}
		savedBends = null;
		adjustedEdges = null;
	}

	/**
	 * Maps each adjusted arc to null as a marker and each Vertex to a copy of its saved bounds;
	 * null outside a layout run.
	 */
	private HashMap savedBends;

	/**
	 * Arcs whose bounds were saved, in order of first adjustment; restoreBends walks these.
	 */
	private NodeList adjustedEdges;
}
