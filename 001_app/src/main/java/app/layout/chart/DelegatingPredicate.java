package app.layout.chart;

import app.config.NodePredicate;
import app.graph.Attributes;

/**
 * <code>DelegatingPredicate</code> is a <code>NodePredicate</code> which
 * returns the boolean value of a <code>delegate</code>.
 */
class DelegatingPredicate
	implements NodePredicate {
	private final Attributes delegate;

	/**
	 * Creates a new <code>DelegatingPredicate</code> for the given delegate.
	 */
	DelegatingPredicate(Attributes delegate) {
		this.delegate = delegate;
	}

	/**
	 * Returns the boolean value of the delegate for the given node.
	 */
	public boolean test(Object pNode) {
		// The node is passed to the delegate unchanged; how unknown nodes are answered depends on
		// the delegate's getBool.
		return delegate.getBool(pNode);
	}
}
