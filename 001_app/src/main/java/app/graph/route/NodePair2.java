package app.graph.route;

import app.geom.Distance;

/**
 * NodePair2 represents a pair of routing endpoints and their metric.
 *
 */
class NodePair2 {
	final Endpoint from;
	final Endpoint to;
	final Distance metric;
	final int index;


	private NodePair2(Endpoint from, Endpoint to, Distance metric, int index) {
		this.from = from;
		this.to = to;
		this.metric = metric;
		this.index = index;
	}


	/**
	 * Smaller of the two endpoint ranks, whichever end holds it.
	 */
	public int minIndex() {
		return Math.min(from.rank, to.rank);
	}


	public int maxIndex() {
		return Math.max(from.rank, to.rank);
	}
}
