/*
 * Static helpers that collect the nodes reachable from a start node and find the first node
 * flagged under a data key.
 */
package app.layout.tree;

import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;

class TreeUtils {

	private TreeUtils() {
	}

	/**
	 * Walks depth-first. Each step takes the last node of front, appends it to walked and pushes
	 * the target of each arc from its reverse cursor.
	 */
	static Bundle collectConnected(Node start) {
		Bundle front = new Bundle(start);
		Bundle walked = new Bundle();
		while (!front.isEmpty()) {
			Node currentNode = front.pollLast();
			walked.append(currentNode);
			
			for (ArcIterator it = currentNode.newReverseCursor(); it.hasCurrent(); ) {
				Node targetNode = it.getNode().getTarget();
				front.append(targetNode);
				it.next();
			}
		}
		
		return walked;
	}

	/**
	 * Returns the first node, in node order, whose flag is true; null when the key has no
	 * attribute or no node is flagged.
	 */
	static Node findMarkedNode(Graph g, Object markerKey) {
		Attributes nodeFlags = g.getAttribute(markerKey);
		
		if (nodeFlags != null)
			for (NodeIterator it = g.nodeCursor(); it.hasCurrent(); it.next()) {
				Node currentNode = it.getFirst();
				if (nodeFlags.getBool(currentNode))
					return currentNode;
			}
		
		return null;
	}
}
