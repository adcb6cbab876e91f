/*
 * Contract for a per-node tree strategy. prepareNode receives a node and an id map.
 * computePlacement returns a NodePlacement for one of the STATE_ codes. createChildPlacer supplies
 * the stage that places a parent's children.
 */
package app.layout.tree;

import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;

public interface LayoutStrategy {

	byte STATE_ABORTED = -2;
	byte STATE_PENDING = -1;
	byte STATE_IDLE = 0;
	byte STATE_RUNNING = 1;
	byte STATE_DONE = 2;
	byte STATE_SKIPPED = 3;
	
	void prepareNode(Node sourceNode, NodeMap idMap);
	
	NodePlacement computePlacement(Attributes edgeLayouts, Attributes nodeLayouts, LayoutGraph graph, Node sourceNode, byte layoutState);
	
	LayoutStage createChildPlacer(BaseTreeLayouter layouter, LayoutGraph graph, Node parentNode);
}
