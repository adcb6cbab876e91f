/*
 * Two-call stage; EdgeRouteBuilder's finish undoes what its routeEdges inserted.
 */
package app.layout.tree;

import app.graph.NodeMap;

interface LayoutStage {

	public void routeEdges(NodeMap w, NodeMap t, NodeMap portVis);

	public void finish();

}
