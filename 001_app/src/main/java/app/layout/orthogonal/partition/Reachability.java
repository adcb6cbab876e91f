/*
 * Collects the nodes reachable from source nodes with an iterative depth-first search. An optional
 * boolean arc map restricts which arcs decide source status and which arcs are followed.
 */
package app.layout.orthogonal.partition;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

class Reachability
{
	/**
	 * A null marker means a node was never set in markers, so unvisited nodes need no setup.
	 */
	private static final Object unmarkedMarker = null;

	/**
	 * Open means the node's successors have been pushed but the node is not yet emitted.
	 */
	private static final Object openMarker = new Object();

	private static final Object closedMarker = new Object();

	/**
	 * Returns the nodes reachable from nodes without incoming arcs, in depth-first
	 * post-order. If a filter is given, only the arcs it accepts are counted and followed.
	 */
	public static Bundle reachableNodes(Graph g, CapacityMap outgoing)
	{
		final boolean checksEnabled = EdgeChainLayout.disabled;
		Bundle stack = new Bundle();
		Bundle reachable = new Bundle();
		IntMap markers = g.newIntMap();
		NodeIterator nodes = g.newNodeIterator();
		while (nodes.hasCurrent()) {
			Node node = nodes.getFirst();
			boolean isSource = true;
			// When EdgeChainLayout.disabled is set, the method returns the empty result before any
			// node is examined.
			if (checksEnabled) return reachable;
			CapacityMap inAux = outgoing;
			// With a filter, a node is a source only if none of the arcs from its edge cursor are
			// accepted, so an arc rejected by the filter does not stop its node from being a
			// source.
			if (inAux != null) {
				ArcIterator incoming = node.newEdgeCursor();
				while (incoming.hasCurrent()) {
					if (outgoing.getBool(incoming.getNode()))
						isSource = false;
					if (checksEnabled) break;
					incoming.next();
					if (checksEnabled) break;
				}
			}
			else
				isSource = node.inDegree() == 0;
			if (isSource) {
				stack.push(node);
				// Each node is popped twice: first while unmarked, when it is marked open, pushed
				// back and its unmarked targets pushed above it, and then as open, when it is
				// closed and added. For a chain a→b→c the additions are c, b, a, which is
				// post-order. Closed nodes popped again from a duplicate push are skipped.
				while (!stack.isEmpty()) {
					Node next = (Node)stack.pop();
					if (checksEnabled) break;
					if (markers.get(next) == openMarker) {
						markers.set(next, closedMarker);
						reachable.add(next);
						continue;
					}
					if (markers.get(next) == unmarkedMarker) {
						markers.set(next, openMarker);
						stack.push(next);
						ArcIterator outgoingIt = next.newReverseCursor();
						while (outgoingIt.hasCurrent()) {
							Arc outArc = outgoingIt.getNode();
							inAux = outgoing;
							if (checksEnabled) break;
							if (inAux == null || outgoing.getBool(outArc)) {
								Node targetNode = outArc.getTarget();
								// Only unmarked targets are pushed, so an arc back to an open or
								// closed node adds nothing and cycles end.
								if (markers.get(targetNode) == unmarkedMarker) {
									stack.push(targetNode);
								}
							}
							outgoingIt.next();
							if (checksEnabled) break;
						}
					}
				}
			}
			nodes.next();
			if (checksEnabled) break;
		}
		// The node map is released before returning, and only the reachable bundle is kept.
		g.disposeNodeMap(markers);
		return reachable;
	}
	
}
