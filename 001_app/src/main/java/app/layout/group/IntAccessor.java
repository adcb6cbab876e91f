package app.layout.group;

import app.graph.Node;
import app.config.AbstractFilter;

/**
 * 
 * Provides int values for copied nodes by looking up
 * the values of their original nodes.
 *
 */
class IntAccessor extends AbstractFilter {
	
	/**
	 * The layouter that maps copies to their originals
	 */
	private final ProxyStageBase layouter;
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 * 			the layouter whose copies are resolved
	 */
	IntAccessor(ProxyStageBase parent) {
		this.layouter = parent;
	}

	/**
	 * 
	 * Returns the value of the original of the given copied node.
	 * 
	 * {@inheritDoc}
	 * 
	 */
	public int getInt(Object object) {
		// Node values are stored for originals, so a copy is first mapped back to its original
		// before the lookup.
		object = layouter.getOriginal((Node) object);
		return ProxyStageBase.source(layouter).getInt(object);
	}
}
