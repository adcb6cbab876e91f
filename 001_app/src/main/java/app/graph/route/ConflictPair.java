/*
 * Holds two conflicting items and prices each side: a free item costs 0, a wide one 100 and any
 * other 10000; it also exposes each item's value.
 */
package app.graph.route;

class ConflictPair {
	private static final int MEDIUM_COST = 100;
	private final ItemWrapper firstSide;
	private final ItemWrapper secondSide;

	ConflictPair(ItemWrapper first, ItemWrapper second) {
		this.firstSide = first;
		this.secondSide = second;
	}

	int getFirstCost() {
		return this.costOf(this.firstSide);
	}

	int getSecondCost() {
		return this.costOf(this.secondSide);
	}

	private int costOf(ItemWrapper item) {
		if (item.isFree()) {
			return 0;
		} else {
			return item.isWide() ? 100 : 10000;
		}
	}

	Object getFirstValue() {
		return this.firstSide.getValue();
	}

	Object getSecondValue() {
		return this.secondSide.getValue();
	}
}
