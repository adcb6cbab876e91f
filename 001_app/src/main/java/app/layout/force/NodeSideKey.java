/*
 * Immutable hash key pairing a grid column with a grid cell; two keys are equal when both fields
 * match by equals or are both null.
 */
package app.layout.force;

import app.layout.graph.GridCell;
import app.layout.graph.GridColumn;
import app.layout.graph.NodeEdgeMatching;

class NodeSideKey {
	private final GridColumn node;
	private final GridCell edge;

	NodeSideKey(NodeEdgeMatching matching) {
		// The matching's first edge fills the column slot, and its first node fills the cell slot.
		this.node = matching.getFirstEdge();
		this.edge = matching.getFirstNode();
	}

	NodeSideKey(GridColumn node, GridCell edge) {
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
			NodeSideKey key = (NodeSideKey)other;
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
	 * Null fields hash as 0, so the hash agrees with equals.
	 */
	public int hashCode() {
		return 31 * (this.node != null ? this.node.hashCode() : 0) + (this.edge != null ? this.edge.hashCode() : 0);
	}
}
