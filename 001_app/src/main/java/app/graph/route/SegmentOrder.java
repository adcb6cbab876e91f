package app.graph.route;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.layout2.LayoutGraph;
import app.layout2.Router;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import app.geom.Distance;

/**
 * Orders arcs by the distance bucket of their end points (SHORT_LIMIT, LONG_LIMIT),
 * then by a precomputed slot score, then by distance.
 */
class SegmentOrder implements Comparator {
	/** Upper limit for a short distance (bucket 3). */
	private static final int SHORT_LIMIT= 100;

	/** Upper limit for a medium distance (bucket 2); longer ones get bucket 1. */
	private static final int LONG_LIMIT= 1000;

	/** Precomputed slot scores indexed by arc. */
	private final CapacityMap scores;

	/** Layout graph providing node positions. */
	private final LayoutGraph layout;

	/**
	 * Precomputes slot scores for all arcs in the layout graph from the
	 * candidate slots at both ends.
	 */
	public SegmentOrder(LayoutGraph og, LayoutContext context) {
		// Every arc of the graph must have a path table in the context.
		boolean na= LayoutStage.flag;

		layout= og;
		scores= IntMaps.newMapView();

		int ablank;
		ArcIterator it= og.getArcs();
		for (; it.hasCurrent(); it.next()) {
			Arc leg= it.getNode();
			PathTable o2= context.findPath(leg);
			List f1= o2.getCandidates(true);
			List f2= o2.getCandidates(false);
			ablank= penaltyFor(f1) + penaltyFor(f2);
			scores.set(leg, ablank);
			if (na) break;
		}
	}

	/**
	 * Below 100 gives 3, 100 to 999 gives 2, and 1000 or more gives 1. A distance of 250 lands in
	 * bucket 2.
	 */
	private int bucketOf(double dist) {
		return dist < SHORT_LIMIT ? 3 : dist < LONG_LIMIT ? 2 : 1;
	}

	/**
	 * No slots gives 0, and so does any slot with direction 0xFF. Otherwise any inactive slot
	 * gives 1, and all active slots give 3.
	 */
	private int penaltyFor(List f1) {
		boolean lessThan= LayoutStage.flag;
		if (f1 != null && !f1.isEmpty()) {
			boolean flg= false;
			for (Iterator it= f1.iterator(); it.hasNext(); ) {
				Router driver= (Router) it.next();
				if (lessThan) {
					flg= driver.getSide() != 0;
					break;
				}
				if (!lessThan && driver.getSide() == 0xFF) return 0;
				if (driver.hasPosition()) continue;
				flg= true;
				if (lessThan) break;
			}
			return flg ? 1 : 3;
		}
		return 0;
	}

	/**
	 * A higher bucket sorts first, then a higher score, then the shorter distance. Distances are
	 * recomputed on every call.
	 */
	public int compare(Object ob1, Object ob2) {
		Arc arc1= (Arc) ob1, arc2= (Arc) ob2;
		double dist1= Distance.distance(layout.getCenter(arc1.getSource()), layout.getCenter(arc1.getTarget())),
				dist2= Distance.distance(layout.getCenter(arc2.getSource()), layout.getCenter(arc2.getTarget()));
		int bucket1= bucketOf(dist1), bucket2= bucketOf(dist2), pocket1;
		if (bucket1 < bucket2) return 1;
		else if (bucket2 < bucket1) return -1;
		pocket1= scores.getInt(arc1);
		int pocket2= scores.getInt(arc2);
		if (pocket1 < pocket2) return 1;
		else if (pocket2 < pocket1) return -1;
		if (dist1 < dist2) return -1;
		else if (dist2 < dist1) return 1;
		return 0;
	}
}
// end of class SegmentOrder
