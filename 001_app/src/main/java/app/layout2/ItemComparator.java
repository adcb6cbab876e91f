package app.layout2;

import java.util.Comparator;

import app.config.ArraySorter;

/**
 * Orders chained ranges by their upper value if they are roots,
 * else by their lower value; on ties roots come first.
 */
class ItemComparator implements Comparator {

	private ItemComparator() {
	}

	/**
	 * Example: a root with upper 5 and a non-root with lower 5 tie on 5, and the root sorts first.
	 */
	public int compare(Object object, Object object2) {
		ChainedRange item = (ChainedRange) object,
			item2 = (ChainedRange) object2;
		int result = ArraySorter.compareValues(
			ChainedRange.isRoot(item) ? item.getUpper() : item.getLower(),
				ChainedRange.isRoot(item2) ? item2.getUpper() : item2.getLower());
		if (result == 0)
			return ArraySorter.compareValues(
				ChainedRange.isRoot(item) ? 0 : 1, ChainedRange.isRoot(item2) ? 0 : 1);
		else
			return result;
	}

	ItemComparator(OrientedComparator comp) {
		this();
	}
}
