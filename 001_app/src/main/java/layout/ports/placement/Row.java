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

	void addArc(final Arc p0);

	EdgeList getArcs();

	void removeNode(final Node p0);

	void clear();

	Bundle getBundle();

	void setArcs(final EdgeList p0);

	byte getMode();

	int getIndex();

	GridCell getGridCell();

	void setGridCell(final GridCell p0);
}
