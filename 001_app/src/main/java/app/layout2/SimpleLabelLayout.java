/*
 * Runs the core layouter, then restores the end points of arcs whose source or target port
 * constraint is active. Before layout it records those end points in two maps and lists each arc
 * once. After layoutCore, for every recorded end that moved, it either rewrites the first or last
 * entry of the full point list or sets the end point directly, depending on updatingEdges.
 */
package app.layout2;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeList;
import app.geom.Distance;

/**
 * <p>A layouter which runs its core layouter and afterwards restores
 * the end points of the edges that have active port-constraints.</p>
 *
 * @see app.layout2.PortConstraint
 */
public class SimpleLabelLayout extends DelegatingLayouter {

	/**
	 * Whether the route itself must be adjusted.
	 */
	private boolean updatingEdges;

	public SimpleLabelLayout() {
		super();
		this.updatingEdges = true;
	}

	public SimpleLabelLayout(CoreLayouter layouter) {
		super(layouter);
		this.updatingEdges = true;
	}

	public boolean isUpdatingEdges() {
		return updatingEdges;
	}
	public void setUpdatingEdges(boolean routing) {
		this.updatingEdges = routing;
	}

	public boolean canLayout(LayoutGraph layout) {
		return canLayoutCore(layout);
	}

	public void doLayout(LayoutGraph layout) {
		int bb = LayoutGraph.flag;
		if (getCoreLayouter() == null)
			return;
		Attributes sourceDirs = layout.getAttributes(LayoutKeys.SOURCE_KEY),
			targetDirs = layout.getAttributes(LayoutKeys.TARGET_KEY);
		// Without either constraint map there is nothing to restore, so the core layout runs
		// alone.
		if (sourceDirs == null && targetDirs == null) {
			layoutCore(layout);
			return;
		}
		CapacityMap sourceMap = IntMaps.newMapView(),
			targetMap = IntMaps.newMapView();

		boolean specified = false;

		NodeList list = new NodeList();

		ArcIterator arcs = layout.newArcIterator();
		// true when the restoring loop may handle the current arc directly
		boolean processing;
		while (true) {
			if (arcs.hasCurrent()) {
				Arc edge = arcs.getNode();

				specified = hasConstraint(edge, sourceDirs);

				if (bb != 0) {
					processing = true;
					break;
				}
				if (specified) {
					sourceMap.set(edge, layout.getEdgeSourcePoint(edge));
					list.add(edge);
				}
				// The arc is added here only if the source check did not already add it, so each
				// arc appears at most once.
				if (hasConstraint(edge, targetDirs)) {
					targetMap.set(edge, layout.getEdgeTargetPoint(edge));
					if (sourceMap.get(edge) == null)
						list.add(edge);
				}
				arcs.next();
				continue;
			}
			layoutCore(layout);
			arcs = list.listCursor();
			processing = false;
			break;
		}
		// This is a two-phase loop. With processing false it checks for a current arc; with
		// processing true it restores that arc and advances. It returns once the list is used up.
		while (true) {
			if (processing) {
				if (specified) {
					Arc edge = arcs.getNode();
					EdgeList points = null;

					Distance p = (Distance) sourceMap.get(edge);
					// Only ends that differ from the recorded point are changed. With
					// updatingEdges, the point list is fetched once and written back once after
					// both ends are set.
					if (p != null && !layout.getEdgeSourcePoint(edge).equals(p)) {
						if (updatingEdges) {
							points = layout.getEdgeFullPoints(edge);
							points.setFirst(offsetPoint(p, edge.getSource(), layout));
						} else {
							layout.setEdgeSourcePoint(edge, p);
						}
					}
					p = (Distance) targetMap.get(edge);
					if (p != null && !layout.getEdgeTargetPoint(edge).equals(p)) {
						if (updatingEdges) {
							points = points != null ? points : layout.getEdgeFullPoints(edge);
							points.setLast(offsetPoint(p, edge.getTarget(), layout));
							if (bb != 0)
								layout.setEdgeTargetPoint(edge, p);
						} else {
							layout.setEdgeTargetPoint(edge, p);
						}
					}
					if (points != null)
						layout.setEdgePointList(edge, points);
					arcs.next();
					if (bb == 0) {
						processing = false;
						continue;
					}
				}
				return;
			}
			specified = arcs.hasCurrent();
			processing = true;
		}
	}

	/**
	 * Treats p as an offset from the node center: center (50, 40) with p (10, -5) gives (60, 35).
	 */
	private static Distance offsetPoint(
		Distance p, final Node n, final LayoutGraph layout) {
		return new Distance(layout.getCenterX(n) + p.getX(), layout.getCenterY(n) + p.getY());
	}

	/**
	 * A missing map, a missing entry and an inactive constraint all count as no constraint.
	 */
	private static boolean hasConstraint(Arc arc, Attributes constraints) {
		return constraints != null
			&& constraints.get(arc) != null && ((PortConstraint) constraints
			.get(arc)).isActive();
	}
}
