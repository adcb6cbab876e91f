package app.graph.route;

import app.graph.Arc;
import java.util.List;

/**
 * DistanceSource that takes the segments of an arc from the route context.
 */
class SegmentSource implements DistanceSource {
	/** Context providing access to per-arc routing structures and segments. */
	private final ChainData source;

	SegmentSource(ChainData source) {
		this.source= source;
	}

	/**
	 * Returns the segments recorded for the given arc, or null if the
	 * context has no entry for it.
	 */
	public List getDistances(Arc leg) {
		// Null when the context has no node for the arc. Otherwise the node's segment list as it
		// returns it.
		LayoutNode lm= source.nodeFor(leg);
		return lm == null ? null : lm.getItems();
	}

	/**
	 * Always returns true.
	 */
	public boolean hasDistances(Arc layer) {
		return true;
	}
}
// end of class SegmentSource
