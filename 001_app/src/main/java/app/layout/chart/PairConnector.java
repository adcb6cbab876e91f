/*
 * A PairListener that, for each reported pair of NodeItem objects, adds an edge to the sink graph
 * between their nodes when isAdjacent holds.
 */
package app.layout.chart;

import app.geom.PairListener;
import app.graph.Graph;
import app.graph.Node;

class PairConnector
	implements PairListener {
	private final Graph sink;

	PairConnector(Graph sink) {
		this.sink = sink;
	}

	/**
	 * Connects the nodes of the <code>NodeItem</code>s if they are adjacent.
	 */
	public void accept(Object n1, Object n2) {
		NodeItem node1 = (NodeItem)n1;
		NodeItem node2 = (NodeItem)n2;

		// The edge runs from the first item's node to the second item's node.
		if (node1.isAdjacent(node2)) {
			sink.createEdge(
				(Node)NodeItem.nodeOf(node1),
				(Node)NodeItem.nodeOf(node2));
		}
	}
}
