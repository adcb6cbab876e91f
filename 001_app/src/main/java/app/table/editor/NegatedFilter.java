package app.table.editor;

import java.util.Collection;

/**
 * This class represents the logical negation of a filter.
 */
class NegatedFilter implements CollectionFilter {

	private final RowFilter outer;

	NegatedFilter(RowFilter outer) {
		this.outer = outer;
	}

	public boolean matches(ComponentHost context) {
		return !(outer.inner.matches(context));
	}

	/**
	 * Negation changes only matching; apply still passes contexts to the wrapped filter.
	 */
	public void addTo(Collection contexts) {
		outer.inner.addTo(contexts);
	}
}
