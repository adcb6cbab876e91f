package app.partition;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.Slot;

/**
 * Orders the nodes of a graph using DFS lowpoint information, starting from an edge.
 */
class DfsLowpointDecomposer {
	Graph g;

	// DFS index and lowpoint of each node.
	IntMap nodeInfo;

	// For node m, parentEdge.get(m) is the edge leading from the DFS parent of m to m.
	IntMap parentEdge;

	// For node m, lowEdge.get(m) is the edge through which the lowpoint of m was found.
	IntMap lowEdge;

	/**
	 * Never set in this class.
	 */
	IntMap unusedMap;

	// Marks the edges that have already been handled.
	CapacityMap edgeMarked;

	// Marks the nodes that have already been collected.
	IntMap visitedNodes;

	/**
	 * Creates a DfsLowpointDecomposer.
	 * 
	 * @param g
	 *            The graph to traverse.
	 */
	public DfsLowpointDecomposer(Graph g) {
		this.g = g;

	}

	/**
	 * Runs the traversal from the first non-loop edge at the first node of the graph.
	 * 
	 * @return the nodes in the computed order
	 */
	public Bundle decompose() {
		// Pick the first non-loop edge to start the algorithm
		Node start = g.firstNode();
		Arc firstEdge = null;
		ArcIterator outEdges = start.newLinkedCursor();
		while (outEdges.hasNext()) {
			Arc e = outEdges.edge();
			if (!e.isLoop()) {
				firstEdge = e;
				break;
			}
			outEdges.advance();
		}

		// A first node with no other neighbour is ordered alone.
		if (firstEdge == null)
			return new Bundle(start);
		return decomposeFrom(firstEdge);
	}

	/**
	 * firstEdge must not be null.
	 */
	public Bundle decomposeFrom(Arc firstEdge) {
		boolean stop = Flags.stop;

		Bundle conn = new Bundle();
		visitedNodes = g.newIntMap();
		nodeInfo = g.newIntMap();
		parentEdge = g.newIntMap();
		lowEdge = g.newIntMap();
		edgeMarked = g.newCapacityMap();

		Arc prevEdge = firstEdge;
		Node first = prevEdge.source();
		Node last = prevEdge.target();
		// Both endpoints record the first edge as their parent edge, so no other edge is taken as
		// a tree edge into them.
		parentEdge.put(last, prevEdge);
		parentEdge.put(first, prevEdge);

		IndexPair info;
		NodeIterator nc = g.nodes();
		while (nc.hasNext()) {
			Node tmp = nc.node();
			info = new IndexPair();
			nodeInfo.put(tmp, info);
			if (stop)
				break;
			nc.advance();
		}

		info = (IndexPair) nodeInfo.get(last);
		info.first = 1; // "last" gets the first DFS index.
		info.second = 1; // Its lowpoint is the lowest value.

		// Start the DFS from "first" and compute the lowpoints.
		info = (IndexPair) nodeInfo.get(first);
		computeLowpoints(first, info, 2);

		visitedNodes.put(first, true);
		visitedNodes.put(last, true);

		Node source = firstEdge.source();
		Node target = firstEdge.target();
		edgeMarked.set(firstEdge, true); // The first edge is not reached by the DFS.

		// nodes: the nodes still to be visited; collected paths are inserted at the current position.
		Bundle nodes = new Bundle();
		nodes.add(target);
		nodes.add(source);

		Bundle tempConn = new Bundle();
		Slot top = nodes.firstSlot();
		traversal: {
			while (top != null) {
				Node n = (Node) top.getElement();

				conn.append(n);
				if (stop)
					break traversal;

				ArcIterator arcs = n.newLinkedCursor();
				while (arcs.hasNext()) {
					Arc e = arcs.edge();
					if (!edgeMarked.getBool(e)) {
						edgeMarked.set(e, true);
						Node m = e.opposite(n);
						if (n != m) {
							tempConn.clear();

							// A tree edge into m: follow lowpoint edges from m until an already
							// visited node is reached.
							if (parentEdge.get(m) == e) {
								collectPath(m, tempConn, lowEdge);
							} else {
								info = (IndexPair) nodeInfo.get(m);

								int mindex = info.first;

								info = (IndexPair) nodeInfo.get(n);

								int napos = info.first;

								// A back edge to a descendant m: follow parent edges from m back
								// up to visited nodes.
								if (napos < mindex) {
									collectPath(m, tempConn, parentEdge);
								}
							}

							Slot top1 = tempConn.firstSlot();
							while (top1 != null) {
								// The path is placed at the current position, so its nodes come
								// ahead of nodes queued earlier.
								nodes.insertAfter(top1.getElement(), top);
								top1 = top1.succ();
								if (stop)
									break;
							}
						}
					}
					arcs.advance();
				}
				top = top.succ();
			}
			g.disposeIntMap(visitedNodes);
			g.disposeIntMap(nodeInfo);
			g.disposeIntMap(parentEdge);
			g.disposeIntMap(lowEdge);
			g.disposeCapacityMap(edgeMarked);
		}
		if (Graph.debugFlag) {
			Flags.stop = !stop;
		}
		return conn;
	}

	/**
	 * Recursive DFS that sets index and lowpoint for each node and returns the next free index.
	 * Recursion depth can reach the node count.
	 */
	private int computeLowpoints(Node n, IndexPair info, int dfsIndex) {
		boolean stop = Flags.stop;

		// Assign the new DFS index of the current node.
		info.first = dfsIndex;
		info.second = dfsIndex;
		dfsIndex++;

		IndexPair mInfo;
		ArcIterator arcs = n.newLinkedCursor();
		while (arcs.hasNext()) {
			Arc e = arcs.edge();
			Node m = e.opposite(n);
			// Loops are ignored.
			if (n != m) {
				mInfo = (IndexPair) nodeInfo.get(m);
				if (mInfo.first == 0) { // Edge e is a tree edge
					// Set parent and run recursion on m.
					parentEdge.put(m, e);
					dfsIndex = computeLowpoints(m, mInfo, dfsIndex);

					if (mInfo.second < info.second) {
						// Pull down the lowpoint from m to n.
						info.second = mInfo.second;
						lowEdge.put(n, e);
					}
				} else if (mInfo.first < info.second) { // Edge e is a back edge
					info.second = mInfo.first;
					lowEdge.put(n, e);
				}
			}
			arcs.advance();
			if (stop)
				break;
		}

		return dfsIndex;
	}

	/**
	 * Adds nodes following edgeMap until a visited node is reached, marking each node and edge
	 * taken.
	 */
	private void collectPath(Node n, Bundle nodes, IntMap edgeMap) {
		boolean stop = Flags.stop;

		while (!visitedNodes.getBool(n)) {
			Arc e = (Arc) edgeMap.get(n);
			nodes.add(n);
			visitedNodes.put(n, true);
			edgeMarked.set(e, true);
			n = e.opposite(n);
			if (stop)
				break;
		}
	}

}
