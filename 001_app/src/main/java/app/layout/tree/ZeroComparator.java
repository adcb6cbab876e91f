package app.layout.tree;

import java.util.Comparator;

/**
 * A comparator that considers all values equal.
 */
final class ZeroComparator implements Comparator
{
	ZeroComparator()
	{
	}

	/**
	 * With a stable sort such as Collections.sort, the input order is kept.
	 */
	public int compare(Object o1, Object o2)
	{
		return 0;
	}
}
