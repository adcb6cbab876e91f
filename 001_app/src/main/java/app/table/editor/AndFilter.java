package app.table.editor;

import java.util.Collection;

/**
 * Combines two filters: matches if both of them match, and adds the entries of both.
 */
class AndFilter implements CollectionFilter {
	private final RowFilter first;
	private final RowFilter second;

	AndFilter(RowFilter first, RowFilter second) {
		this.first = first;
		this.second = second;
	}

	public boolean matches(ComponentHost parent) {
		// If the first filter does not match, the second is not consulted.
		return first.inner.matches(parent) && second.inner.matches(parent);
	}

	public void addTo(Collection column) {
		// The first filter's entries are added before the second's.
		first.inner.addTo(column);
		second.inner.addTo(column);
	}

}
