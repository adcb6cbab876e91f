package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.overlay.EditableValue;

/**
 * Filter for edges connected to selected nodes.
 */
class NodeEdgeFilter extends AbstractFilter
{
	private final EditableValue graph;

	private final AbstractAlgorithm outer;

	/**
	 * Create a new edge filter for the given graph.
	 * @param graph the graph
	 */
	NodeEdgeFilter(AbstractAlgorithm outer, EditableValue graph)
	{
		this.outer = outer;
		this.graph = graph;
	}

	/**
	 * Returns <code>true</code> if either the source or target node of the edge
	 * represented by the input value is selected, <code>false</code> otherwise.
	 *
	 * @return <code>true</code> if either the source or target node of the edge
	 *         represented by the input value is selected, <code>false</code> otherwise.
	 */
	public boolean getBool( Object key )
	{
		// Keys that are not edges always yield false.
		if (key instanceof Arc)
		{
			Arc edge = (Arc) key;
			// One selected endpoint is enough, so edges from a selected node to an unselected one
			// also pass.
			return graph.isNodeSelected(edge.getSource()) || graph.isNodeSelected(edge.getTarget());
		}

		return false;
	}
}
