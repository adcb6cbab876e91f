/*
 * Callback contract whose one method is handed a graph to act on.
 */
package app.overlay;

import app.graph.Graph;

interface GraphVisitor {
	
	public void visit(Graph g);
}
