package layout.orthogonal.flow;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.CapacityMap;

/**
 * Orders edges by the weight (a double) that the given map assigns to each of them,
 * lower weights first.
 */
/*package*/ class EdgeWeightComparator implements Comparator
{
	private final CapacityMap indexMap;

	EdgeWeightComparator(CapacityMap weights)
	{
		indexMap = weights ;
	}

	public int compare(Object a, Object b)
	{
		// Only the stored weights are compared, so edges with equal weights are not told apart.
		return ArraySorter.compare(indexMap.getDouble(a), indexMap.getDouble(b)) ;
	}
}
