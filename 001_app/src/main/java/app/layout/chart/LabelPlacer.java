package app.layout.chart;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.layout2.ItemList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.PortConstraint;
import app.layout2.Router;
import app.layout2.Wrapper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import app.geom.Distance;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.geom.SweepInput;

/**
 * Checks whether the labels at each end of an edge agree with the direction of the edge's first or
 * last route segment. Candidates are selected where an end does not fit.
 */
class LabelPlacer {
	/**
	 * Just over half a unit, so points within rounding of each other count as equal.
	 */
	private final static double TOLERANCE = 0.51;
	
	private final Attributes nodeLabelMap, edgeLabelMap,
		sourceLabelMap, targetLabelMap, labelSideMap;
	
	LabelPlacer(final LayoutGraph g) {
		// these fields can be null, depending on the initialization
		nodeLabelMap = g.getAttribute(ItemList.ITEM_LIST);
		edgeLabelMap = g.getAttribute(Router.ROUTE_KEY);
		sourceLabelMap = g.getAttribute(LayoutKeys.SOURCE_LABELS);
		targetLabelMap = g.getAttribute(Router.ROUTE_GROUP_KEY);
		labelSideMap = g.getAttribute(LayoutKeys.LABEL_SIDES);
	}
	
	void resolveLabels(final LayoutGraph graph, final LabelSolver solver) {
		for (final ArcIterator it = graph.arcIterator(); it.hasNext(); it.advance()) {
			final Arc a = it.current();
			final LabelPlacement lp = solver.placementFor(a);
			
			// skip edges that are no candidates or have no placement length
			if (!lp.isCandidate() || lp.getLength() <= 0.0) {
				continue;
			}

			final RouteQuery query = graph.getEdgeRoute(a);
			final boolean fitSource = fitsSide(graph, a, query, true);
			final boolean fitTarget = fitsSide(graph, a, query, false);
			
			if (fitSource && fitTarget) {
				continue;
			}
			
			// if this is only one placement possible, then we fix it
			if (!lp.hasAlternatives()) {
				lp.setFixed(true);
				continue;
			}
			
			// at least one end of the edge does not fit, so select the candidate
			// at each end that does not fit
			final LabelCandidate[] cs = solver.candidatesFor(a);
			
			if (!fitSource) {
				cs[0].select();
			}
			
			if (!fitTarget) {
				// The last candidate belongs to the target end, the first to the source end.
				final LabelCandidate c = cs[cs.length-1];
				c.select();
			}
		}
	}
	
	boolean fitsLabel(final Arc e, final LayoutGraph g, final RouteQuery q, 	
			final boolean fitSource) {
		PlacementResult result = tryPlacement(e, g, q, fitSource);
		
		// Also true when no slot was found, which covers an end with no labels at all.
		return (result.isSuccess() || (! result.hasSlot()));
	}

	private PlacementResult tryPlacement( final Arc e, final LayoutGraph g,
			final RouteQuery q, final boolean fitSource) {
		final Distance p = fitSource ? g.getSourcePoint(e) : g.getTargetPoint(e); 

		// determine directions of labels
		final SweepInput be = fitSource ? q.getSegment(0) : q.getSegment(q.getSegmentCount() - 1);			
		// At the target the segment is reversed, so both ends measure direction pointing away from
		// the node.
		int badDir = fitSource ? directionCode(be.getStart(), be.getEnd()) : 
			directionCode(be.getEnd(), be.getStart());
		
		// check whether defined edge label is compatible w/ requested side
		// those are privileged w.r.t. node labels
		Router l= null;
		final Collection ec = labelsFor(e, fitSource, g);
		// A present edge label must be compatible; if it is not, the end fails without looking at
		// node labels.
		if (ec != null && !ec.isEmpty()) {
			l= findCompatibleLabel(badDir, ec, p);
			
			if (l == null) {
				return new PlacementResult(false, null);
			}
		}
				
		final Node n = fitSource ? e.getSource() : e.getTarget();
		final Collection nc = nodeLabels(n);
		if (nc != null && !nc.isEmpty()) {
			// if no positioned edge label has been found yet, a compatible node label is required
			if (l == null || ! l.hasPosition()) {
				final Router nl = findCompatibleLabel(badDir, nc, p);
				if (nl == null) {
					return new PlacementResult(false, null);
				}
				l = nl;
			}
		}
		
		return new PlacementResult(true, l);
	}
	
	
	private boolean fitsSide(final LayoutGraph g, final Arc e,
	        final RouteQuery q, final boolean checkSource) {
		PlacementResult result = tryPlacement(e, g, q, checkSource);
				
		// A failed placement still counts as fitting when the endpoint touches the node bounds.
		return PlacementResult.isValid(result) &&
			(result.isSuccess() || 
			// but we could not place a label there, so check now at least 
			// whether there is enough space for a label between endpoint and the bounds...
			hasRoomForLabel(e, g, checkSource));
	}
	
	private static boolean hasRoomForLabel(final Arc e, final LayoutGraph g, final boolean source) {
		final Node n = source ? e.getSource() : e.getTarget();
		final Rect l = g.getBounds(n);
		
		// now see if the area around the endpoint overlaps our own bounds
		final Distance p = source ? g.getSourcePointAbs(e) : g.getTargetPointAbs(e);
		
		return containsLabel(l, p);
	}

	static boolean containsLabel(final Rect l, Distance p) {
		// A square of side 2 * TOLERANCE (1.02) centered on the point.
		final Rect lRect = new Rect(p.getX() - TOLERANCE, p.getY() - TOLERANCE, 2 * TOLERANCE, 2 * TOLERANCE);
		
		return Rect.intersects(l, lRect); 
	}
	
	private Collection labelsFor(final Arc e, boolean source, final LayoutGraph g) {
		// a port constraint at this end takes precedence over the label map
		final PortConstraint pc= labelOf(e, source);
		if (source) {
			return (pc != null ? wrapLabel(pc, g.getSourcePoint(e)) :
				edgeLabelMap == null ? null : (Collection) edgeLabelMap.get(e));
		} else {
			return (pc != null ? wrapLabel(pc, g.getTargetPoint(e)) :
				targetLabelMap == null ? null : (Collection) targetLabelMap.get(e));
		}
	}

	private PortConstraint labelOf(final Arc e, boolean source) {
		if (source) {
			return sourceLabelMap == null ? null :
				(PortConstraint) sourceLabelMap.get(e); 
		}
		
		return labelSideMap == null ? null :
			(PortConstraint) labelSideMap.get(e); 
	}
	
	private static Collection wrapLabel(final PortConstraint pc, final Distance anchor) {
		final ArrayList l = new ArrayList();
		l.add(buildLabelPlacement(pc, anchor));
		return l;
	}
	
	private static Router buildLabelPlacement(final PortConstraint pc, final Distance anchor) {
		Router l= Router.of(pc);
		// A fixed constraint is moved to the edge's own endpoint; only its mask is kept.
		if (pc.isStrong()) {
			l = Router.of(anchor.getX(), anchor.getY(), l.getSide());
		}
		return l;
	}
	
	private Collection nodeLabels(final Node n) {
		if (nodeLabelMap == null) {
            return null;
        }
		
		final ItemList itemList = (ItemList) nodeLabelMap.get(n);
		
		return (itemList == null ? null : new EdgeList(itemList.iterator()));
	}

	private static boolean overlapsLabel(final Distance p, final Router l) {
		// An unpositioned label matches any point.
		if (!l.hasPosition()) {
			return true;
		}

		return (Math.abs(p.getX() - l.getX()) < TOLERANCE && Math.abs(p.getY() - l.getY()) < TOLERANCE);
	}

	// direction bits of the segment from p1 to p2; 0xff if both points coincide
	private static int directionCode(final Distance p1, final Distance p2) {
		if (p1.getX() + TOLERANCE < p2.getX()) {
			return 4;
		}
		if (p1.getX() > p2.getX() + TOLERANCE) { 
			return 8;
		}
		if (p1.getY() + TOLERANCE < p2.getY()) {
			return 2;
		}
		if (p1.getY() > p2.getY() + TOLERANCE) { 
			return 1;
		}
		
		return 0xff;
	}

	private static Router findCompatibleLabel(final int dir, final Collection ls, final Distance p) {
		for (final Iterator it = ls.iterator(); it.hasNext(); ) {
			final Object o = it.next();
			
			final Router l = (o instanceof Wrapper) ? ((Wrapper) o).getNode() : (Router) o;
			
			// Only the low four mask bits take part. A direction of 0xff matches any label with a
			// nonzero mask.
			if (((l.getSide() & 0x0f & dir) != 0) && overlapsLabel(p, l)) {
				return l;
			}
		}
		
		return null;
	}
}
