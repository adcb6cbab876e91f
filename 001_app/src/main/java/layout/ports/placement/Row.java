package layout.ports.placement;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.Node;
import app.layout.graph.GridCell;

/**
 * The mode constants are distinct byte values from 0 to 5.
 */
public interface Row {
	byte MODE_NONE = 0;
	byte MODE_NODE = 1;
	byte MODE_EDGE = 2;
	byte MODE_GROUP = 3;
	byte MODE_LABEL = 4;
	byte MODE_PORT = 5;

	void addNode(final Node p0);

	void addEdge(final Arc p0);

	EdgeList getEdges();

	void removeNode(final Node p0);

	/**
	 * Takes the row out of its list of rows.
	 */
	void remove();

	Bundle getNodes();

	/**
	 * Puts the row's nodes in the order of the sequence, which holds the same nodes.
	 */
	void reorderNodes(final EdgeList p0);

	byte getKind();

	int getIndex();

	GridCell getLayerOwner();

	void setLayerOwner(final GridCell p0);
}
