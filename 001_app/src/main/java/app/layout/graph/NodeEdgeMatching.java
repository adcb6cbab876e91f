package app.layout.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Holds a list of {@link NodeEdgePair}s together with a flag indicating if the
 * pairs have been sorted.
 *
 */
public class NodeEdgeMatching {

	/*============================================================
	 * CONSTRUCTORS
	 *============================================================*/
	/**
	 * Defines a matching with a single, unsorted pair.
	 * @param node the node of the pair.
	 * @param edge the edge of the pair.
	 */
	NodeEdgeMatching(GridCell node, GridColumn edge) {
		pairs = new ArrayList();
		pairs.add(new NodeEdgePair(node, edge));
		// A single pair is trivially ordered, yet the flag stays false, and equals treats this
		// differently from a sorted matching with the same pair.
		sorted = false;
	}

	/**
	 * Pairs every node with every edge and sorts the pairs.
	 * @param nodes the nodes to pair.
	 * @param edges the edges to pair.
	 */
	NodeEdgeMatching(Collection nodes, Collection edges) {

		this.pairs = new ArrayList();
		// Edges form the outer loop, but the sort that follows reorders the pairs by node index
		// and then edge index. An empty collection gives no pairs.
		for (GridColumn gc : (Collection<GridColumn>) edges) {
			for (GridCell gce : (Collection<GridCell>) nodes) {
				pairs.add(new NodeEdgePair(gce, gc));
			}
		}
		// This sorts with NodeEdgePair.compareTo. Pairs with equal indices keep their insertion
		// order, because Collections.sort is stable.
		Collections.sort(pairs);
		sorted = true;
	}



	/*========================================================
	 * PRIVATE MEMBERS
	 *========================================================*/

	/** Members of the pairs. */
	private ArrayList pairs;

	/** Flag indicating if the pairs have been sorted. */
	private boolean sorted;

	/*============================================================
	 * ACCESSOR ..... getPairs
	 *============================================================*/

	/**
	 * Gets list of pairs within this object.
	 * @return unmodifiable collection of pairs.
	 */
	public Collection getPairs() {
		// This is a read-only view, not a copy, so callers cannot add pairs. Every constructor
		// leaves at least one pair only when its inputs are non-empty.
		return Collections.unmodifiableCollection(pairs);
	}

	/**
	 * Gets flag indicating if the pairs have been sorted.
	 * @return true if the pairs have been sorted.
	 */
	public boolean isSorted() {
		return sorted;
	}

	/**
	 * Gets the node of the first pair.
	 */
	public GridCell getFirstNode() {
		// This throws IndexOutOfBoundsException when the matching was built from an empty
		// collection.
		NodeEdgePair p0 = (NodeEdgePair) pairs.get(0);
		return p0.node;
	}


	/**
	 * Gets the edge of the first pair.
	 */
	public GridColumn getFirstEdge() {
		NodeEdgePair p0 = (NodeEdgePair) pairs.get(0);
		return p0.edge;
	}

	/**
	 * Compares this object with another.
	 * @param obj the object to be compared with.
	 * @return true if this object is equal to the given one.
	 */
	public boolean equals(Object obj) {

		if (obj == this)
			return true;
		else if (obj == null || getClass() != obj.getClass())
			return false;

		final NodeEdgeMatching m = (NodeEdgeMatching)obj;

		// Two matchings with the same pairs but different sorted flags are not equal.
		if (sorted != m.sorted)
			return false;
		if (pairs != null ? !pairs.equals(m.pairs) : m.pairs != null)
			return false;

		return true;
	}

	public int hashCode() {
		int result = (pairs != null ? pairs.hashCode() : 0);
		result = 31 * result + (sorted ? 1 : 0);
		return result;
	}


}
