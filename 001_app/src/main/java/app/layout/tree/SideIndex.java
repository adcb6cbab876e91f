/*
 * Immutable pair of a side code and an index, fixed at construction.
 */
package app.layout.tree;

class SideIndex {

	final byte side;
	final int index;

	private SideIndex(final byte side, final int index) {
		this.side = side;
		this.index = index;
	}

	SideIndex(final byte side, final int index, final SideIndexToken token) {
		this(side, index);
	}

}
