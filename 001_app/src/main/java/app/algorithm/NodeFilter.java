package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Node;
import app.overlay.EditableValue;

/**
 * Filter for selected graph nodes.
 */
class NodeFilter extends AbstractFilter
{
	private final EditableValue graph;

	private final PolylineEdgeRouter outer;

	/**
	 * Create a new selected nodes filter.
	 * @param graph the graph
     */
	NodeFilter(PolylineEdgeRouter outer, EditableValue graph)
	{
		this.outer = outer;
		this.graph = graph;
	}

	/**
	 * Returns <code>true</code> if the given key represents a selected node,
	 * <code>false</code> otherwise.
	 *
	 * @return <code>true</code> if the given key represents a selected node,
	 *         <code>false</code> otherwise.
	 */
	public boolean getBool(Object key)
	{
    // The key is cast without a check, so a key that is not a node throws ClassCastException.
    return graph.isNodeSelected((Node) key);
	}
}
