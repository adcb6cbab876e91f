/*
 * Immutable hash key pairing one grid column with one grid cell; two keys are equal when both
 * fields match by equals or are both null.
 */
package app.layout.force;

import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;
import app.layout.graph.NodeEdgePair;

class EdgeKey {
	private final GridColumn node;
	private final GridCell edge;

	EdgeKey(NodeEdgePair pair) {
		// Takes the pair's getEdge result as the column and its getNode result as the cell.
		this(pair.getEdge(), pair.getNode());
	}

	EdgeKey(GridColumn node, GridCell edge) {
		this.node = node;
		this.edge = edge;
	}

	public GridColumn getNode() {
		return this.node;
	}

	public GridCell getEdge() {
		return this.edge;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		if (other != null && this.getClass() == other.getClass()) {
			EdgeKey key = (EdgeKey)other;
			if (this.node != null ? !this.node.equals(key.node) : key.node != null) {
				return false;
			}

			if (this.edge != null ? !this.edge.equals(key.edge) : key.edge != null) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Null fields hash as 0, so the result agrees with equals.
	 */
	public int hashCode() {
		return 31 * (this.node != null ? this.node.hashCode() : 0) + (this.edge != null ? this.edge.hashCode() : 0);
	}
}
