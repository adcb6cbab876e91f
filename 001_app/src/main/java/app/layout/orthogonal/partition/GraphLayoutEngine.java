package app.layout.orthogonal.partition;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout3.AbstractLayoutStage;
import app.layout3.NodeOrdering;
import app.layout3.OrthogonalEmbedding;

/**
 * Computes layer ranks for the embedded graph, then fixes the cyclic order of arcs at every node;
 * the getters for the results throw until layout has completed.
 */
public class GraphLayoutEngine extends AbstractLayoutStage implements HorizontalTreeNode, PairModel {
	/**
	 * Enables marking of secondary edges.
	 */
	private boolean markingEnabled = true;
	/**
	 * A Structure hosting maps for edge types.
	 */
	private EdgeStates edgeStates = null;
	/**
	 * Node sorter used by this layouter.
	 */
	protected Attributes nodeSorter = null;

	/**
	 * {@link NodeList Collection} of secondary arcs created to link the layers.
	 */
	private NodeList reversedEdges;

	/**
	 * A {@link NodeList} containing arcs which were unmarked
	 * before they were classified by rank.
	 */
	private NodeList pendingEdges;

	/**
	 * Read-only view of the edge states, so code that reads arc attributes sees 0, 1 or 2 per arc.
	 */
	private Attributes edgeInfo;

	/**
	 * Flag enabling secondary arcs between layers
	 * and the check of node ranks.
	 */
	private boolean directed = false;

	/**
	 * Flag enabling the classification of unmarked arcs by rank.
	 */
	private boolean balanced = false;

	/**
	 * Whether the rotations are replaced by the upward order (incoming arcs, then outgoing);
	 * off, the rotations of the embedding stay (it is planar already) and only the first and
	 * last arcs are found.
	 */
	private boolean reorder = true;

	public void setReorder(boolean reorder) {
		this.reorder = reorder;
	}

	public boolean isReorder() {
		return reorder;
	}

	public GraphLayoutEngine() {
		reversedEdges = new NodeList();
		setDirected(true);
		setBalanced(true);
		nodeSorter = new NodeSorterAttributes(this);
		// The layer stage receives the node sorter here; layout() passes it on again after
		// replacing the attributes and order.
		layer = new SideKind();
		((SideKind) layer).setSorter(nodeSorter);
	}

	/**
	 * Enables adding secondary arcs between layers and
	 * checking the node ranks after layout.
	 * 
	 * @param directed
	 */
	public void setDirected(boolean directed) {
		this.directed = directed;
	}

	public boolean isDirected() {
		return directed;
	}

	/**
	 * Enables the classification of unmarked arcs by rank.
	 * 
	 * @param balanced
	 */
	public void setBalanced(boolean balanced) {
		this.balanced = balanced;
	}

	public boolean isBalanced() {
		return balanced;
	}

	public NodeList getReversedEdges() {
		try {
			if (this.laidOut) {
				return reversedEdges;
			}

		} catch (RuntimeException e) {
			throw e;
		}
		throw new RuntimeException(
				"Invalid Execution Order: call 'assignUpward' first!");
	}

	public Node getSourceNode() {
		try {
			if (this.laidOut) {
				return sourceNode;
			}

		} catch (RuntimeException e) {
			throw e;
		}
		throw new RuntimeException(
				"Invalid Execution Order: call 'assignUpward' first!");
	}

	public Node getTargetNode() {
		try {
			if (this.laidOut) {
				return targetNode;
			}

		} catch (RuntimeException e) {
			throw e;
		}
		throw new RuntimeException(
				"Invalid Execution Order: call 'assignUpward' first!");
	}

	public ArcIterator pendingIterator() {
		try {
			if (this.pendingEdges != null) {
				return pendingEdges.newCursor();
			}

		} catch (RuntimeException e) {
			throw e;
		}
		return null;
	}

	public void setEdgeStates(EdgeStates edgeStates) {
		this.edgeStates = edgeStates;
	}

	public void setNodeSorter(CapacityMap nodeSorter) {
		this.nodeSorter = nodeSorter;
	}

	/**
	 * Computes the layer assignment and the order of arcs
	 * around each node of the embedded graph.
	 */
	public void layout(OrthogonalEmbedding embedding) {
		try {
			this.embedding = embedding;
			graph = embedding.graph();
			if (edgeStates == null)
				edgeStates = new EdgeStates();
			initStates();

			// With no nodes or no arcs there is nothing to rank, but laidOut is still set so the
			// getters return instead of throwing.
			if (graph.nodeCount() == 0 || graph.edgeCount() == 0) {
				layerEdges = new NodeList();
				this.laidOut = true;
				return;
			}

			edgeInfo = new EdgeTypeView(this);

			layer.setGraph(graph);
			((SideKind) layer).setAttributes(edgeInfo);
			layer.setOrder(createOrder());
			((SideKind) layer).setSorter(nodeSorter);

			int[] rank = new int[indexBound()];
			SortOrder sortOrder = new SortOrder(this);
			NodeOrdering ordering = new NodeOrdering(graph, sortOrder, embedding);

			// partition fills rank, indexed by node index, so the array is sized by indexBound
			// rather than nodeCount.
			Bundle bundle = partition(rank, ordering);

			ordering.order(bundle, rank);
			layerEdges = ordering.getLayerEdges();

			IntMap inMap = graph.newIntMap();
			IntMap outMap = graph.newIntMap();

			assignArcs(inMap, outMap, bundle);

			// Classification must run before markSecondaryEdges and orderLayers, because both read
			// edge states 1 and 2 and unmarked arcs would otherwise be left at 0.
			if (this.balanced) {
				classifyEdges(rank);
			}

			// the secondary arcs take their places in the upward order; rotations that are kept
			// have none for them (they would cross the embedding)
			if (directed && reorder) {
				markSecondaryEdges(inMap, outMap, bundle, rank);
			}

			NodeList forward = new NodeList(ordering.forwardEdges().iterator());
			NodeList backward = new NodeList(ordering.backwardEdges().iterator());

			orderLayers(forward, backward, inMap, outMap, rank);

			// The in and out maps are only needed while arcs are ordered and are released before
			// the embedding is finished.
			graph.disposeNodeMap(inMap);
			graph.disposeNodeMap(outMap);

			embedding.finish();
			embedding.mapArc(embedding.mapArc(anchorArc));

			if (directed && reorder) {
				checkNodeRanks(rank);
			}

			flagAdded();
			this.laidOut = true;
			onFinished();
		} catch (RuntimeException e) {
			throw e;
		}

	}

	/**
	 * Swaps states 1 and 2 and writes them onto the original arc of each arc, so the original
	 * graph sees the opposite direction; state 0 is copied unchanged.
	 */
	protected void breakCycles() {
		// The arcs are copied into a list first, so the state writes cannot disturb the iteration.
		ArcIterator cursor = new NodeList(graph.arcs()).arcs();
		while (cursor.hasNext()) {
			Arc arc = cursor.arc();

			// the state is set on the original arc
			Arc orig = embedding.originalArc(arc);

			switch (edgeStates.stateOf(arc)) {
			case 0:
				edgeStates.setState(orig, 0);
				break;

			case 1:
				edgeStates.setState(orig, 2);
				break;

			case 2:
				edgeStates.setState(orig, 1);
				break;

			default:
				break;
			}
			cursor.next();
			if (EdgeStates.singlePass) {
				break;
			}
		}
	}

	/**
	 * Builds each node's arc order as: incoming secondary arc, sorted forward arcs, outgoing
	 * secondary arc, sorted backward arcs. Each arc is stored with this node as its tail,
	 * reversing it where needed.
	 */
	protected void orderLayers(final NodeList forward,
			final NodeList backward, IntMap inMap, IntMap outMap, int[] rank) {
		IntMap firstMap = graph.newIntMap();
		IntMap lastMap = graph.newIntMap();

		fillMap(forward, firstMap);
		fillMap(backward, lastMap);

		// States are flipped before the comparators get their ranks and before the states are read
		// below.
		breakCycles();

		inOrder.setRanks(rank);
		outOrder.setRanks(rank);

		// iterate in fixed order of nodes and arcs per node
		NodeIterator nodeIterator = graph.nodes();
		while (nodeIterator.hasNext()) {
			Node node = nodeIterator.node();

			NodeList order = new NodeList();
			Arc first = null, last = null;
			boolean firstDefined = false;

			NodeList inList = (NodeList) firstMap.get(node);
			if (inList != null) {

				// sort the arcs of this node.
				inOrder.setNode(node);
				inList.sort(inOrder);
			}

			NodeList outList = (NodeList) lastMap.get(node);
			if (outList != null) {

				// sort the arcs of this node.
				outOrder.setNode(node);
				outList.sort(outOrder);
			}

			Arc inArc = (Arc) inMap.get(node);
			if (inArc != null) {
				if (inArc.getSource() == node) {
					order.add(inArc);

				} else {
					order.add(embedding.reversedArc(inArc));

				}
				if (edgeInfo.getInt(inArc) == 1) {
					first = inArc;

				} else if (edgeInfo.getInt(inArc) == 2) {
					first = embedding.reversedArc(inArc);

				}
			}

			if (inList != null) {
				ArcIterator cursor = inList.newCursor();
				while (cursor.hasNext()) {
					Arc e = cursor.arc();
					Node tail = e.getSource(), head = node;
					if (tail == head) {
						order.add(e);

					} else {
						order.add(embedding.reversedArc(e));

					}

					// The anchor is the first arc placed around the root, fixed only once across
					// all nodes.
					if (node == root) {
						// register anchor edge
						if (anchorArc == null) {
							anchorArc = (Arc) order.first();
						}
					}

					if (edgeInfo.getInt(e) == 1) {
						if (node == e.getTarget() && first == null) {
							first = e;
						}
						if (node == e.getSource() && last == null) {
							last = e;
						}

					} else if (edgeInfo.getInt(e) == 2) {
						if (node == e.getSource() && first == null) {
							first = embedding.reversedArc(e);
						}
						if (node == e.getTarget() && last == null) {
							last = embedding.reversedArc(e);
						}
					}
					cursor.next();
					if (EdgeStates.singlePass) {
						break;
					}
				}

			}

			Arc outArc = (Arc) outMap.get(node);
			if (outArc != null) {
				if (outArc.getSource() == node) {
					order.add(outArc);
					if (edgeInfo.getInt(outArc) == 1 && last == null) {
						last = outArc;
					}

				} else {
					order.add(embedding.reversedArc(outArc));
					if (edgeInfo.getInt(outArc) == 2 && last == null) {
						last = embedding.reversedArc(outArc);
					}

				}

				if (node == root) {
					// register anchor edge
					if (anchorArc == null) {
						anchorArc = (Arc) order.first();
					}
				}

			}

			if (outList != null) {
				ArcIterator cursor = outList.newCursor();
				while (cursor.hasNext()) {
					Arc e = cursor.arc();

					Node tail = e.getSource(), head = node;
					if (tail == head) {
						order.add(e);

					} else {
						order.add(embedding.reversedArc(e));

					}

					if (node == root) {
						// register anchor edge
						if (anchorArc == null) {
							anchorArc = (Arc) order.first();
						}
					}

					if (edgeInfo.getInt(e) == 1) {
						if (last == null && node == e.getSource()) {
							last = e;
						}
						// firstDefined lets a backward arc replace a first already taken from the
						// forward list, but only the first such backward arc does so.
						if (node == e.getTarget() && !firstDefined) {
							first = e;
							firstDefined = true;
						}

					} else if (edgeInfo.getInt(e) == 2) {
						if (last == null && node == e.getTarget()) {
							last = embedding.reversedArc(e);
						}
						if (node == e.getSource() && !firstDefined) {
							first = embedding.reversedArc(e);
							firstDefined = true;
						}
					}
					cursor.next();
					if (EdgeStates.singlePass) {
						break;
					}
				}

			}

			// The first arc is stored reversed, so it points into the node; the last arc is stored
			// as found.
			edgeStates.setFirstArc(node, first != null ? embedding
					.reversedArc(first) : null);
			edgeStates.setLastArc(node, (last != null ? last : null));

			// register the arcs in the computed order
			if (reorder) {
				elementLookup.setOrder(order);
				node.sortOut(elementLookup);
			}
			nodeIterator.next();
			if (EdgeStates.singlePass) {
				break;
			}
		}

		graph.disposeNodeMap(firstMap);
		graph.disposeNodeMap(lastMap);

	}

	/**
	 * Links consecutive nodes of the bundle with new arcs of state 1 when the later node has no
	 * incoming secondary arc and either the earlier node has no higher-ranked neighbour or the
	 * later one has no lower-ranked one.
	 */
	private void markSecondaryEdges(IntMap inMap, IntMap outMap, Bundle bundle,
			int[] rank) {
		// mark secondary arcs
		boolean[] noIn = new boolean[graph.nodeCount()];
		boolean[] noOut = new boolean[graph.nodeCount()];
		for (int i = 0; i < graph.nodeCount(); i++) {
			noIn[i] = true;
			noOut[i] = true;
			if (EdgeStates.singlePass) {
				break;
			}
		}

		if (markingEnabled) {
			ArcIterator it = graph.arcs();
			while (it.hasNext()) {
				Arc e = it.arc();

				// An arc counts toward the lower-ranked end's out side and the higher-ranked end's
				// in side; equal ranks count the tail as higher.
				if (rank[e.getSource().getIndex()] < rank[e.getTarget().getIndex()]) {
					noIn[e.getTarget().getIndex()] = false;
					noOut[e.getSource().getIndex()] = false;

				} else {
					noIn[e.getSource().getIndex()] = false;
					noOut[e.getTarget().getIndex()] = false;

				}
				it.next();
				if (EdgeStates.singlePass) {
					break;
				}
			}
		}

		// Assumes the bundle has at least one node; cursor.node() is read before hasNext() is
		// checked.
		NodeIterator cursor = bundle.newCursor();
		Node prev = cursor.node();
		cursor.next();
		while (cursor.hasNext()) {
			Node nextNode = cursor.node();
			if (inMap.get(nextNode) == null
					&& (noOut[prev.getIndex()] || noIn[nextNode.getIndex()])) {
				// link the two consecutive nodes with a new secondary arc
				Arc e2 = graph.createEdge(prev, nextNode);
				markSecondary(e2);
				embedding.registerArc(e2);

				inMap.set(nextNode, e2);
				outMap.set(prev, e2);

				// New arcs are kept in reversedEdges, which the caller gets through
				// getReversedEdges after layout.
				edgeStates.setState(e2, 1);

				reversedEdges.add(e2);
			}
			prev = nextNode;
			cursor.next();
			if (EdgeStates.singlePass) {
				break;
			}
		}
	}

	/**
	 * Ranks are expected to run from 1 to nodeCount: only a rank-1 node may have no incoming arcs,
	 * and only a rank-nodeCount node may have no outgoing arcs. A graph of one node is skipped.
	 */
	public void checkNodeRanks(int[] rank) {
		NodeIterator it = graph.nodes();
		int nodeCount = graph.nodeCount();

		boolean singleNode = false;
		try {
			if (it.size() == 1) {
				singleNode = true;
			}

		} catch (RuntimeException e) {
			throw e;
		}

		while (!singleNode && it.hasNext()) {
			Node n = it.node();
			if (rank[n.getIndex()] != 1) {
				if (n.getInDegree() == 0) {
					throw new RuntimeException("Node " + n
							+ " is an invalid source!");
				}

			}
			if (rank[n.getIndex()] != nodeCount) {
				if (n.getOutDegree() == 0) {
					throw new RuntimeException("Node " + n
							+ " is an invalid sink!");
				}

			}
			it.next();
			if (EdgeStates.singlePass) {
				break;
			}
		}

	}

	/**
	 * Gives every arc still in state 0 a direction by rank, 1 when its tail ranks lower, otherwise
	 * 2, and records it in pendingEdges. For example, ranks 3 to 5 give state 1, and ranks 4 to 4
	 * give state 2.
	 */
	private void classifyEdges(int[] rank) {
		pendingEdges = new NodeList();
		ArcIterator cursor = graph.arcs();
		while (cursor.hasNext()) {
			Arc e = cursor.arc();

			// neu markieren
			if (edgeStates.stateOf(e) == 0) {
				pendingEdges.add(e);

				if (rank[e.getSource().getIndex()] < rank[e.getTarget().getIndex()]) {
					edgeStates.setState(e, 1);

				} else {
					edgeStates.setState(e, 2);

				}
			}
			cursor.next();
			if (EdgeStates.singlePass) {
				break;
			}
		}

	}

	/**
	 * Hook called once at the end of a full layout; it is not called on the early return for an
	 * empty graph.
	 */
	public void onFinished() {
	}

	// the engine as a PairModel of the upward planarization

	private EdgeChainLayout chain;
	private CapacityMap flags;

	/**
	 * The edge types the ranking starts from: an arc of type 1 points upwards, its twin (type 2)
	 * downwards.
	 */
	public void visit(EdgeChainLayout model) {
		this.chain = model;
	}

	/**
	 * The map the arcs the engine adds are flagged in (true) after the layout.
	 */
	public void assignFlags(CapacityMap excess) {
		this.flags = excess;
	}

	/**
	 * Same as {@link #setDirected(boolean)} with true for a positive limit.
	 */
	public void setDirected(int iterationLimit) {
		setDirected(iterationLimit > 0);
	}

	/**
	 * The arcs the engine added to link consecutive nodes.
	 */
	public NodeList getEdgeSet() {
		return reversedEdges;
	}

	NodeList getAddedEdges() {
		return reversedEdges;
	}

	public ArcIterator getNodeIterator() {
		return reversedEdges.arcs();
	}

	/**
	 * The free arcs the engine gave a direction by rank (empty before the layout).
	 */
	public NodeList getEdgeList() {
		return pendingEdges != null ? pendingEdges : new NodeList();
	}

	private void initStates() {
		if (chain == null)
			return;
		for (ArcIterator c = graph.arcs(); c.hasCurrent(); c.next()) {
			Arc a = c.getNode();
			int type = chain.getEdgeType(a);
			if (type == 1 || type == 2)
				edgeStates.setState(a, type);
		}
	}

	private int indexBound() {
		int max = 0;
		for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
			max = Math.max(max, c.getFirst().getIndex() + 1);
		return max;
	}

	/**
	 * Flags the added arcs in the map given by {@link #assignFlags}.
	 */
	private void flagAdded() {
		if (flags != null)
			for (ArcIterator c = reversedEdges.arcs(); c.hasCurrent(); c.next())
				flags.set(c.getNode(), true);
	}

	static EdgeStates edgeStatesOf(GraphLayoutEngine x1) {
		return x1.edgeStates;
	}

	static OrthogonalEmbedding graphOf(GraphLayoutEngine x1) {
		return x1.embedding;
	}
}
