package app.layout.chart;

import app.config.NodePredicate;
import app.graph.Arc;
import app.graph.Attributes;

/**
 * <code>EitherEndSelected</code> is a <code>NodePredicate</code> which
 *  tests whether either endpoint of an <code>Arc</code>
 * is selected.
 */
class EitherEndSelected
	implements NodePredicate {
	private final Attributes selected;

	/**
	 * Creates a new <code>EitherEndSelected</code>.
	 */
	EitherEndSelected(Attributes selected) {
		this.selected = selected;
	}

	/**
	 * Returns <code>true</code> if the source or target is selected.
	 */
	public boolean test(Object arc0) {
		Arc arc = (Arc)arc0;
		// The target is only checked when the source is not selected; the key must be an Arc or
		// the cast throws.
		return selected.getBool(arc.getSource())
			|| selected.getBool(arc.getTarget());
	}
}
