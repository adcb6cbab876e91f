/*
 * Declares routing-mode selection and support checks, bend insertion at an index with a matching
 * check, and node removal.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.Node;

interface EdgeOperations {

	public void setRoutingMode(int mode);

	public boolean supportsMode(int mode);

	public void insertBend(Node source, Arc edge, Node target, int index);

	public boolean canInsertBend(Node source, Arc edge, Node target, int index);

	public void removeNode(Node node);
}
