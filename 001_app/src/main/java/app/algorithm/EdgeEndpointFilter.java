package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.overlay.EditableValue;

/**
 * A filter for edges with selected source or target node.
 */
class EdgeEndpointFilter extends AbstractFilter
{
	private final EditableValue graph;

	private final AbstractAlgorithm outer;

	/**
	 * Create a new edge endpoint filter.
	 *
	 * @param graph the graph
	 */
	EdgeEndpointFilter(AbstractAlgorithm outer, EditableValue graph)
	{
		this.outer = outer;
		this.graph = graph;
	}

	/**
	 * Returns <code>true</code> if an endpoint of the edge represented by the given key is selected,
	 * <code>false</code> otherwise.
	 *
	 * @param  key the key to query for a truth value.
	 *
	 * @return <code>true</code> if an endpoint of the edge represented by the given key is selected,
	 *         <code>false</code> otherwise.
	 */
  public boolean getBool(Object key)
  {
  	// The key is cast without a check. A key that is not an edge throws ClassCastException. Either
  	// selected endpoint makes the result true.
  	return graph.isNodeSelected(((Arc) key).getSource()) 
  		|| graph.isNodeSelected(((Arc) key).getTarget());
  }
}
