/*
 * Adapts RouterBase to an AbstractLabeling owner. initialize copies the owner's settings into the
 * inherited routing fields. It returns true only if some accepted edge has an endpoint box of type
 * 1 or 2. Each cell wraps an edge's endpoint box in a NodeGeometry, and getKind maps that node's
 * kind onto the MODE constants. sameGroup compares edges through the graph's EDGE_FILTER
 * attribute. markGroups may replace that attribute with a Marker.
 */
package app.graph.route;

import app.geom.Distance;
import app.geom.ListSorter;
import app.geom.PathCursor;
import app.geom.RouteQuery;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.NodeList;
import app.layout.chart.OrthogonalBase;
import app.layout.chart.RouterBase;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class ConnectionRouter extends RouterBase {

	/**
	 * getKind returns these codes: node kind 1 gives MODE_ONE, kind 2 gives MODE_TWO, and any
	 * other kind gives MODE_NONE.
	 */
	static final int MODE_NONE = 0;
	static final int MODE_ONE = 1;
	static final int MODE_TWO = 2;
	
	private final AbstractLabeling owner;
	/**
	 * edgeFilter is read from the graph in initialize and may later be swapped for a Marker by
	 * markGroups. activeFilter keeps the value read in initialize and is what getFixedFilter
	 * returns.
	 */
	private Attributes edgeFilter;
	private Attributes activeFilter;
	
	ConnectionRouter(AbstractLabeling owner) {
		this.owner = owner;
		epsilon = 1e-6;
	}

	boolean isFlagged() {
		return flag;
	}

	protected boolean initialize(LayoutGraph graph, CoreLayouter layouter, Attributes filter) {
		boolean interrupted = LayoutStage.flag;
		// Routing is allowed only when the owner is neither labelled nor fixed.
		canRoute = !(owner.isLabelled() || owner.isFixed());
		includeAll = !owner.isDetached();
		dirty = false;
		limited = owner.isFixed();
		// fastPath is set only for graphs with fewer than 1000 nodes.
		if (owner.getNodeCount() < 1000) {
			fastPath = true;
			if (interrupted) {
				fastPath = false;
			}
		} else {
			fastPath = false;
		}
		// Without owner bounds, margin falls back to 0 and offset keeps its previous value.
		Bounds bounds = owner.getBounds();
		if (bounds != null) {
			margin = bounds.getSpacing();
			offset = new Distance(bounds.getOriginX(), bounds.getOriginY());
			if (interrupted) {
				margin = 0.0;
			}
		} else {
			margin = 0.0;
		}
		boolean modeTwo = false;
		// The scan stops at the first accepted edge whose endpoint box has type 1 or 2. An empty
		// graph, or no such edge, returns false before any filter attribute is read.
		for(ArcIterator i = graph.getArcIterator(); i.hasCurrent(); i.next()) {
			Arc edge = i.getNode();
			boolean accepted = filter.getBool(edge);
			if (interrupted) {
				modeTwo = accepted;
				break;
			}
			if (!accepted) {
				continue;
			}
			NodeBox box = owner.getEndpointBox(edge);
			if (box.getType() == 1 || box.getType() == 2) {
				modeTwo = true;
				break;
			}
		}
		if (!modeTwo) {
			return false;
		}
		// This may be null when the graph has no such attribute; sameGroup checks for that.
		edgeFilter = (Attributes)graph.getAttribute(AbstractLabeling.EDGE_FILTER);
		activeFilter = edgeFilter;
		return true;
	}
	
	protected double getLimit() {
		return owner.getSpacing();
	}
		
	protected OrthogonalBase createCell(Attributes filter, Arc edge) {
		return new NodeGeometry(owner.getEndpointBox(edge), filter.getBool(edge));
	}

	protected OrthogonalBase getCell(Arc edge) {
		return (NodeGeometry)super.getCell(edge);
	}
	
	protected int getKind(Arc edge) {
		byte kind = ((NodeGeometry)getCell(edge)).getNode().getKind();
		return kind == 1 ? MODE_ONE : (kind == 2 ? MODE_TWO : MODE_NONE);
	}

	/**
	 * Edges are grouped only when first maps to a non-null value equal to second's value. Two
	 * edges that both map to null are not grouped.
	 */
	protected boolean sameGroup(Arc first, Arc second) {
		if (edgeFilter != null && edgeFilter.get(first) != null && edgeFilter.get(first).equals(edgeFilter.get(second))) {
			return true;
		}
		return false;
	}

	/**
	 * For each kind from EdgeObstacle.collect, edges already marked or grouped become marked, and
	 * unpinned edges go to skipped. A pinned edge is marked unless there is no source query or its
	 * route overlaps the source, in which case it stays unmarked. Each non-empty collectSet result
	 * replaces the filter again, so the last kind with a non-empty set wins.
	 */
	protected void markGroups(LayoutGraph graph) {
		boolean interrupted = LayoutStage.flag;
		HashMap groups = new HashMap();
		List list = EdgeObstacle.collect(graph, groups);
		if (list.isEmpty()) {
			return;
		}
		for(Iterator i = list.iterator(); i.hasNext(); ) {
			BackboneSettings kind = (BackboneSettings)i.next();
			NodeList edges = (NodeList)groups.get(kind);
			RouteQuery source = kind.getSource();
			NodeList skipped = new NodeList();
			NodeList unmarked = new NodeList();
			for(ArcIterator c = edges.listCursor(); c.hasCurrent(); c.next()) {
				if (interrupted) {
					break;
				}
				Arc edge = c.getNode();
				NodeGeometry geometry = (NodeGeometry)getCell(edge);
				if (geometry.isMarked() || geometry.getGroup() != null) {
					geometry.setMarked(true);
					if (!interrupted) {
						continue;
					}
				}
				if (!geometry.isPinned()) {
					skipped.add(edge);
					if (!interrupted) {
						continue;
					}
				}
				if (source == null || overlaps(graph.getEdgeRoute(edge), source)) {
					unmarked.add(edge);
					if (interrupted) {
						geometry.setMarked(true);
					}
				} else {
					geometry.setMarked(true);
				}
			}
			HashSet set = collectSet(graph, skipped, unmarked);
			if (set != null && !set.isEmpty()) {
				edgeFilter = new Marker(this, set);
				graph.setAttribute(AbstractLabeling.EDGE_FILTER, edgeFilter);
				if (interrupted) {
					return;
				}
			}
		}
	}

	/**
	 * Tags every point of both routes as p1 or p2 and sorts them with CrossingFlagComparator. The
	 * result is whatever flag that comparator raised while the sort ran.
	 */
	private static boolean overlaps(RouteQuery query1, RouteQuery query2) {
		boolean interrupted = LayoutStage.flag;
		EdgeList items = new EdgeList();
		for(PathCursor cursor = query1.cursor(); cursor.hasMore(); cursor.advance()) {
			if (interrupted) {
				break;
			}
			items.add(new ComparableLabel(cursor.current(), "p1"));
		}
		PathCursor cursor = query2.cursor();
		while(cursor.hasMore()) {
			items.add(new ComparableLabel(cursor.current(), "p2"));
			cursor.advance();
			if (interrupted) {
				break;
			}
		}
		CrossingFlagComparator comp = new CrossingFlagComparator(null);
		ListSorter.sort(items, comp);
		return comp.isFound();
	}

	/**
	 * Coordinates closer than 0.51 count as equal. For example, x values 10.0 and 10.5 differ by
	 * 0.5 and give true; 10.0 and 10.6 give false.
	 */
	private static boolean isXNear(SweepInput pair) {
		return Math.abs(pair.getFirst().getX() - pair.getSecond().getX()) < 0.51;
	}

	private static boolean isYNear(SweepInput pair) {
		return Math.abs(pair.getFirst().getY() - pair.getSecond().getY()) < 0.51;
	}
	
	static Attributes getFixedFilter(ConnectionRouter router) {
		return router.activeFilter;
	}

	static boolean isHorizontal(SweepInput input) {
		return isXNear(input);
	}

	static boolean isVertical(SweepInput input) {
		return isYNear(input);
	}

}
