package app.layout.graph;

import app.config.ArraySorter;

/**
 * Describes an association between a grid cell (node) and a grid column (edge).
 *
 */
public final class NodeEdgePair implements Comparable {

	/*============================================================
	 * CONSTRUCTOR
	 *============================================================*/
	NodeEdgePair(GridCell node, GridColumn edge) {
		this.node = node;
		this.edge = edge;
	}

	/*============================================================
	 * PRIVATE DATA MEMBERS
	 *============================================================*/

	final GridCell node;
	final GridColumn edge;


	/*============================================================
	 * ACCESSORS
	 *============================================================*/

	/**
	 * Gets the node assigned to this object.
	 * @return the node.
	 */
	public GridCell getNode() {
		return node;
	}
	/**
	 * Gets the edge assigned to this object.
	 * @return the edge
	 */
	public GridColumn getEdge() {
		return edge;
	}


	/*============================================================
	 * INTERFACE METHOD ..... Comparable
	 *============================================================*/

	/** INTERFACE METHOD ****
	 * Compares by node index first and by edge index if the node
	 * indices are equal.<p>
	 */
	public int compareTo(Object obj) {

		NodeEdgePair ep = (NodeEdgePair) obj;
		// Pairs order by node index, then by edge index. For example, (1,5) comes before (2,0),
		// and (2,0) comes before (2,3).
		int ret = ArraySorter.compare(this.node.getIndex(), ep.node.getIndex());
		if (ret != 0) {
			return ret;
		} else {
			ret = ArraySorter.compare(this.edge.getIndex(), ep.edge.getIndex());
			return ret;
		}
	}


	/*============================================================
	 * METHOD ..... equals
	 *============================================================*/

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

		final NodeEdgePair p = (NodeEdgePair)obj;

		// Equality uses the identity of the node and edge, not their indices. So compareTo can
		// return 0 for two pairs that are not equal.
		if (edge != null ? !edge.equals(p.edge) : p.edge != null)
			return false;
		if (node != null ? !node.equals(p.node) : p.node != null)
			return false;

		return true;
	}

	public int hashCode() {
		int result = (node != null ? node.hashCode() : 0);
		// This is consistent with equals: the same node and edge give the same hash.
		result = 31 * result + (edge != null ? edge.hashCode() : 0);
		return result;
	}

}
