/*
 * Holds two SegmentPiece endpoints with a Distance and an index. minIndex and maxIndex order the
 * endpoints' index fields whichever end is from or to.
 */
package app.graph.route;

import app.geom.Distance;

/**
 * SegmentPiecePair represents a pair of routing endpoints and their metric.
 *
 */
class SegmentPiecePair {
	final SegmentPiece from;
	final SegmentPiece to;
	final Distance metric;
	final int index;


	SegmentPiecePair(SegmentPiece from, SegmentPiece to, Distance metric, int index) {
		this.from = from;
		this.to = to;
		this.metric = metric;
		this.index = index;
	}


	public int minIndex() {
		return Math.min(from.index, to.index);
	}


	public int maxIndex() {
		return Math.max(from.index, to.index);
	}
}
