package layout.route;

import java.util.Comparator;

/**
 * Orders the boxes linked to one box by the length of their link to it: fewer layers spanned
 * first, then the smaller distance between the centers.
 */
class LengthComparator implements Comparator {
	private final NodeBox box;

	LengthComparator( NodeBox box) {
		this.box = box;
	}

	public int compare( Object o1, Object o2) {
		NodeBox a = (NodeBox)o1, b = (NodeBox)o2;
		int c = Integer.compare( Math.abs( box.layer - a.layer), Math.abs( box.layer - b.layer));
		if (c != 0) return c;
		return Double.compare( Math.abs( box.center() - a.center()), Math.abs( box.center() - b.center()));
	}
}
