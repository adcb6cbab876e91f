/*
 * Exposes the layout's edge type for each arc as an integer, so the key passed to getInt must be
 * an Arc.
 */
package app.layout.orthogonal.partition;

import app.config.AbstractFilter;
import app.graph.Arc;

class DelegatingIntView extends AbstractFilter
{
	private final EdgeChainLayout layout;

	DelegatingIntView(EdgeChainLayout edgeChainLayout)
	{
		super();
		this.layout = edgeChainLayout;
	}

	public int getInt(Object key)
	{
		return layout.getEdgeType((Arc)key);
	}
}
