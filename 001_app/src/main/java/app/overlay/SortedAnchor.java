package app.overlay;

/**
 * An alignment event of a drag: when the dragged point reaches position on its axis, the moving
 * point end lines up with the point start that stays. Ordered by position.
 */
class SortedAnchor implements Comparable {
	final double position;
	final Endpoint start;
	final Endpoint end;

	SortedAnchor(double position, Endpoint start, Endpoint end) {
		this.position = position;
		this.start = start;
		this.end = end;
	}

	public int compareTo(Object o) {
		return Double.compare(position, ((SortedAnchor) o).position);
	}

	/** The snap of the dragged point onto this event: x when horizontal, else y. */
	DistanceSnap createHandle(boolean horizontal) {
		return new OffsetSnap(this, 1.0, null, horizontal, position, null);
	}
}
