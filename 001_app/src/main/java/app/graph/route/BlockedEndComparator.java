package app.graph.route;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

/**
 * Comparator that ranks arcs by the number of blocked endpoints.
 */
class BlockedEndComparator implements Comparator {
	/** Parent AbstractLabeling that owns this comparator. */
	private final AbstractLabeling owner;
	/** Router state providing access to blocked endpoint information. */
	private final ChainData context;

	/** Creates a comparator for ranking routes by blocked endpoint count. */
	BlockedEndComparator(AbstractLabeling owner, ChainData context) {
		this.owner= owner;
		this.context= context;
	}

	/**
	 * Compares two arcs by their blocked endpoint count.
	 */
	public int compare(Object obj1, Object obj2) {
		// A self-loop on a blocked node counts both ends, so it scores 2.
		Arc b1= (Arc) obj1, b2= (Arc) obj2;
		return ArraySorter.compareInts(
			countBlockedEnds(b1, context),
			countBlockedEnds(b2, context)
		);
	}

	/**
	 * Counts blocked endpoints (0, 1, or 2) for an arc based on ChainData state.
	 */
	private int countBlockedEnds(Arc leg, ChainData context) {
		int ctr= 0;
		if (context.isBlockedEnd(leg.getSource())) ctr++;
		if (context.isBlockedEnd(leg.getTarget())) ctr++;
		return ctr;
	}
}
// end of class BlockedEndComparator
