/*
 * A Comparator over AdjacencyNode objects that hands their weight fields to ArraySorter.compare.
 */
package app.partition;

import app.config.ArraySorter;
import java.util.Comparator;

////////////////////////////////////////////////////////////////////////////////
/// class PathSearch.NodeWeightComparator
/// Orders adjacency nodes by ascending weight.
////////////////////////////////////////////////////////////////////////////////

class NodeWeightComparator implements Comparator
{
	private final PathSearch outer;

	NodeWeightComparator( PathSearch outer )
		{ this.outer = outer; }

	/**
	 * Both arguments must be AdjacencyNode, or the casts throw ClassCastException.
	 */
	public int compare( Object o1 , Object o2 )
	{
		return ArraySorter.compare( ((AdjacencyNode)o1).weight , ((AdjacencyNode)o2).weight );
	}
}
