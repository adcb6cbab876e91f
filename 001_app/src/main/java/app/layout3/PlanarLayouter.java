package app.layout3;

import java.util.ArrayList;

import app.config.Logger;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.Slot;
import app.layout2.Bounds;
import app.layout2.LayoutMap;
import app.layout2.PointList;

/**
 * <p>Layout stage for planar graphs.</p>
 * <p>
 * The stage first computes an ordering of the nodes, from which a
 * segment planner derives two paths. Afterwards the incident edges of
 * each node are brought into a cyclic order and the outer face of the
 * context is set.
 * </p>
 */
public class PlanarLayouter implements Stage {
	/**
	 * <p>Orders the outgoing edges of a node by a given edge list.</p>
	 */
	protected OrderComparator edgeBuffer;

	/**
	 * <p>Sorts the edges of the first path at a node,
	 * using the ranks of the nodes.</p>
	 */
	protected CircularOrderComparator nodeComparator;

	/**
	 * <p>Sorts the edges of the second path at a node,
	 * using the ranks of the nodes.</p>
	 */
	protected EdgeComparator edgeComparator;

	/**
	 * <p>Layout context.</p>
	 */
	protected OrthogonalEmbedding context;

	/**
	 * <p>Inputgraph.</p>
	 */
	protected Graph graph;

	/**
	 * <p>True once the layout has been executed.</p>
	 */
	protected boolean planarized;

	/**
	 * <p>Keeps track of the order of the graphs vertices.</p>
	 * <p>Tracking of ordering is only enabled in iterative mode.</p>
	 */
	protected OrderTracker orderTracker;

	/**
	 * <p>Edge whose face becomes the outer face.</p>
	 */
	protected Arc firstEdge = null;

	/**
	 * <p>First node of the order with incident edges.</p>
	 */
	protected Node leftmostNode = null;

	/**
	 * <p>Result of the segment planner.</p>
	 */
	protected NodeList planarEdges;

	/**
	 * <p>First node of the order.</p>
	 */
	protected Node topBoundaryNode = null;

	/**
	 * <p>Last node of the order.</p>
	 */
	protected Node bottomBoundaryNode = null;

	/**
	 * <p>Set the number of iterations for iterative mode.</p>
	 */
	private int maxIterations = 50;

	/**
	 * <p>Iterative Mode turns on the iterative search port.</p>
	 */
	private boolean iterativeMode;

	/**
	 * <p>Default Constructor.</p>
	 */
	public PlanarLayouter() {
		planarized = false;
		nodeComparator = new CircularOrderComparator();
		edgeComparator = new EdgeComparator();
		edgeBuffer = new OrderComparator();
		orderTracker = new OrderTracker();
	}

	/**
	 * <p>Turns on the iterative search port.</p>
	 *
	 * @param mode
	 */
	public void setIterativeMode(boolean mode) {
		iterativeMode= mode;
	}

	/**
	 * <p>Returns the iterative mode state.</p>
	 *
	 * @return true if turned on
	 */
	public boolean getIterativeMode() {
		return iterativeMode;
	}

	/**
	 * <p>Sets the number of iterations for iterative mode.</p>
	 *
	 * @param maxIt
	 */
	public void setMaxIterations(int maxIt) {
		maxIterations= maxIt;
	}

	/**
	 * <p>Returns the max number of iterations for iterative mode.</p>
	 *
	 * @return max number of iterations
	 */

	public int getMaxIterations() {
		return maxIterations;
	}

	/**
	 * <p>Returns the result of the segment planner.</p>
	 * <p>Before calling this method 'execute' must be called to
	 * obtain the information, otherwise a runtime exception is
	 * raised.</p>
	 *
	 * @return result of the segment planner
	 * @throws RuntimeException
	 */
	public NodeList getOrder()
	{
		if(planarized)
			return planarEdges;
		else
			throw new RuntimeException("Invalid Execution Order: call " +
			"'createPlanarization' first!");
	}

	/**
	 * <p>Returns the uppermost outer border node.</p>
	 * <p>Before calling this method 'execute' must be called to
	 * obtain the information, otherwise a runtime exception is
	 * raised.</p>
	 *
	 * @return  uppermost outer border node
	 * @throws RuntimeException
	 */
	public Node getTopBoundaryNode()
	{
		if(planarized)
			return topBoundaryNode;
		else
			throw new RuntimeException("Invalid Execution Order: call " +
			"'assignUpward' first!");
	}

	/**
	 * <p>Returns the lowest outer border node.</p>
	 * <p>Before calling this method 'execute' must be called to
	 * obtain the information, otherwise a runtime exception is
	 * raised.</p>
	 *
	 * @return lowest outer border node
	 * @throws RuntimeException
	 */
	public Node getBottomBoundaryNode()
	{
		if(planarized)
			return bottomBoundaryNode;
		else
			throw new RuntimeException("Invalid Execution Order: call " +
			"'assignUpward' first!");
	}

	/**
	 * <p>Layout the planar graph.</p>
	 * <p>A graph without nodes or edges gets an empty result,
	 * otherwise the node order and the edge orders are computed
	 * and the outer face of the context is set.<p/>
	 *
	 * @param c layout context
	 */
	public void execute(OrthogonalEmbedding c)
	{
		context = c;
		graph = context.getGraph();

		// A graph without nodes or edges still counts as planarized, so getOrder returns an empty
		// list, while the boundary and leftmost nodes keep their earlier values (null on a new
		// instance).
		if ((graph.nodeCount() == 0) || (graph.edgeCount() == 0)) {
			planarEdges = new NodeList();
			planarized = true;
			return;
		}

		firstEdge = null;
		orderTracker.setGraph(graph);
		orderTracker.setEnabled(iterativeMode);

		// Indexed by Node.getIndex(), not by position. Nodes never placed in the order keep 0,
		// since positions start at 1.
		int[] indices = new int[graph.nodeIndexCount()];

		SpanWeights spanWeights = new SpanWeights(this);
		SegmentPlanner planar = new SegmentPlanner(graph, spanWeights);

		// In iterative mode this call has tried several orders and keeps the best one.
		Bundle nodes = assignNodeIndices(indices, planar);
		// Must run after assignNodeIndices, because the planner reads the positions written into
		// indices.
		planar.computePaths(nodes, indices);
		planarEdges = planar.getResult();

		IntMap incomingEdges = graph.newIntMap();
		IntMap outgoingEdges = graph.newIntMap();
		partitionEdges(incomingEdges, outgoingEdges, nodes);

		NodeList pPath = new NodeList(planar.getFirstPath().iterator());
		NodeList nPath = new NodeList(planar.getSecondPath().iterator());

		sortIncidentEdges(pPath, nPath, incomingEdges, outgoingEdges, indices);

		graph.disposeMap(incomingEdges);
		graph.disposeMap(outgoingEdges);

		// The context is finished before a face is looked up from it.
		this.context.finish();

		// Fallback used when sortIncidentEdges never picked an edge at leftmostNode.
		if (firstEdge == null)
			firstEdge = this.graph.firstEdge();

		context.setOuterFace(context.getFaceOf(firstEdge));

		// Set only at the end, so the getters keep throwing if any step above fails.
		planarized = true;
		onLayoutComplete();
	}

	/**
	 * <p>Computes a suitable ordering of the nodes.</p>
	 * <p>For each node of the order its position, starting at 1,
	 * is stored in <I>indices</I> by node index.</p>
	 * <p>In iterative mode the order whose planner result is smallest
	 * is kept.</p>
	 * <p>Also determines the first and last node of the order and the
	 * first node with incident edges.</p>
	 *
	 * @param indices
	 * @param segPlan
	 * @return ordered list of nodes
	 */
	protected Bundle assignNodeIndices(int[] indices, SegmentPlanner segPlan) {
		Bundle threads = new Bundle();
		Bundle bestThreads = null;

		if (iterativeMode) {
			int count  = 0;
			int lowest = Integer.MAX_VALUE;

			// Stops after maxIterations rounds, or as soon as a round gives an empty planner
			// result, since no later round can beat that.
			while (count < maxIterations && lowest > 0) {
				orderTracker.trackOrder(threads);

				int index = 1;
				NodeIterator cursor = threads.newCursor();

				while (cursor.hasCurrent()) {
					// Positions are 1-based; for example, the third node of the order gets 3.
					indices[cursor.getFirst().getIndex()] = index++;

					cursor.next();
				}

				segPlan.computePaths(threads, indices);
				planarEdges = segPlan.getResult();

				// keep a copy of the best order found so far
				if (lowest > planarEdges.size()) {
					lowest = planarEdges.size();

					// A separate bundle, because threads is handed to trackOrder again in the next
					// round.
					bestThreads = new Bundle();

					NodeIterator c = threads.newCursor();

					while (c.hasCurrent()) {
						bestThreads.add(c.getFirst());

						c.next();
					}
				}

				// The planner leaves the edges of its result hidden; they come back, so that each
				// round plans on the whole graph and only the order differs.
				ArcIterator edgeCursor = planarEdges.listCursor();

				while (edgeCursor.hasCurrent()) {
					graph.restoreEdge(edgeCursor.getNode());

					edgeCursor.next();
				}

				count++;
			}

			threads = bestThreads;
		}
		else
			orderTracker.trackOrder(threads);

		// The same 1-based numbering as in the iterative loop.
		int addendum = 1;

		int index = addendum;
		NodeIterator cursor = threads.newCursor();

		while (cursor.hasCurrent()) {
			indices[cursor.getFirst().getIndex()] = index++;

			cursor.next();
		}

		// store boundary nodes in outer segment
		cursor = threads.newCursor();
		cursor.rewind();
		topBoundaryNode = cursor.getFirst();

		cursor.seekLast();
		bottomBoundaryNode = cursor.getFirst();

		cursor = threads.newCursor();

		// The degree is read after any removals above, so a node whose edges were all removed is
		// skipped. If every node has degree 0, leftmostNode is left unchanged.
		while (cursor.hasCurrent()) {
			Node f = cursor.getFirst();

			if (f.getDegree() != 0) {
				leftmostNode = f;

				return threads;
			}

			cursor.next();
		}

		return threads;
	}

	/**
	 * <p>For each node of <I>threads</I> stores in <I>inA</I> an incident
	 * edge leading to its predecessor in <I>threads</I>, otherwise in
	 * <I>outA</I> an incident edge leading to its successor.</p>
	 *
	 * @param inA Edgeset
	 * @param outA Edgeset
	 * @param threads ordered nodes
	 */
	protected void partitionEdges(IntMap inA, IntMap outA, Bundle threads) {
		NodeIterator cursor;
		Slot startNode;

		// Initialise this
		cursor = threads.newCursor();
		while (cursor.hasCurrent()) {
			Node n = cursor.getFirst();

			// Every node of the order starts mapped to null, so a node with no edge to a neighbour
			// in the order reads as null later.
			inA.set(n, null);
			outA.set(n, null);

			cursor.next();
		}

		cursor = threads.newCursor();

		while (cursor.hasCurrent()) {
			Node startNodeObject;
			Node v = cursor.getFirst();
			startNode = threads.slotOf(v);

			startNodeObject = v;

			ArcIterator edgeCursor = startNodeObject.newLinkedCursor();

			while (edgeCursor.hasCurrent()) {
				Arc e = edgeCursor.getNode();
				startNodeObject = v;

				// edge to the predecessor (A)
				if (startNodeObject != (Node) threads.first()
						&& e.opposite(v) == (Node) threads.previousOf(startNode).getValue()) {
					inA.set(v, e);
				}
				// edge to the successor (B)
				else if (v != (Node) threads.last()
						&& e.opposite(v) == (Node) threads.nextOf(startNode).getValue()) {
					outA.set(v, e);
				}

				edgeCursor.next();
			}

			cursor.next();
		}
	}

	/**
	 * <p>Groups the edges of list by their end nodes.</p>
	 * <p>For each edge in list both end nodes are looked up
	 * in <I>lists</I> and the edge is added to the edge list
	 * mapped to each of them.</p>
	 * @param list
	 * @param lists
	 */
	protected void indexEdgesByNode(NodeList list, IntMap lists) {
		ArcIterator arcCursor = list.listCursor();

		while (arcCursor.hasCurrent()) {
			Arc e = arcCursor.getNode();

			Node firstNode  = e.getSource();
			Node secondNode = e.getTarget();

			// The list is created on the first edge seen at a node. A self-loop has the same
			// source and target, so it is added twice to one list.
			if (lists.get(firstNode) == null) {
				NodeList edges = new NodeList();

				edges.add(e);
				lists.set(firstNode, edges);
			}
			else
				((NodeList) lists.get(firstNode)).add(e);

			if (lists.get(secondNode) == null) {
				NodeList edges = new NodeList();

				edges.add(e);
				lists.set(secondNode, edges);
			}
			else
				((NodeList) lists.get(secondNode)).add(e);

			arcCursor.next();
		}
	}

	/**
	 * <p>Computes a sequence of all adjacent edges of each vertex.</p>
	 * <p>For each vertex the edge to its predecessor, the sorted edges
	 * of the first path, the edge to its successor and the sorted edges
	 * of the second path are collected in this order, each one oriented
	 * away from the vertex, and the outgoing edges of the vertex are
	 * sorted by this sequence.</p>
	 * @param pPath
	 * @param nPath
	 * @param incomingEdges
	 * @param outgoingEdges
	 * @param indices
	 */
	protected void sortIncidentEdges(NodeList pPath, NodeList nPath, IntMap incomingEdges, IntMap outgoingEdges, int[] indices) {
		IntMap orderedIncomingEdges = graph.newIntMap();
		IntMap orderedOutgoingEdges = graph.newIntMap();

		// The path edges are grouped before dummy edges are removed from the context.
		indexEdgesByNode(pPath, orderedIncomingEdges);
		indexEdgesByNode(nPath, orderedOutgoingEdges);
		removeDummyEdges();

		// Both comparators rank by the 1-based positions from assignNodeIndices.
		nodeComparator.setRanks(indices);
		edgeComparator.setRanks(indices);

		NodeIterator cursor = graph.newNodeCursor();

		while (cursor.hasCurrent()) {
			Node v = cursor.getFirst();
			NodeList es = new NodeList();
			NodeList I_v;

			I_v = (NodeList) orderedIncomingEdges.get(v);
			if (I_v != null)
			{
				// The comparator is told the node before each sort, since the order depends on
				// which end is v.
				nodeComparator.setNode(v);
				I_v.sort(nodeComparator);
			}

			I_v = (NodeList) orderedOutgoingEdges.get(v);
			if (I_v != null)
			{
				edgeComparator.setNode(v);
				I_v.sort(edgeComparator);
			}

			// Each collected edge is oriented away from v. When v is the target, the reverse edge
			// from the context is used in its place.
			Arc e0_v = (Arc) incomingEdges.get(v);

			if (e0_v != null) {
				if (e0_v.getSource() == v)
					es.add(e0_v);
				else
					es.add(context.getReverseEdge(e0_v));
			}

			Node opNode, ediNode;

			I_v = (NodeList) orderedIncomingEdges.get(v);
			if (I_v != null) {
				ArcIterator arcCursor = I_v.listCursor();
				while (arcCursor.hasCurrent())
				{
					Arc e = arcCursor.getNode();

					ediNode = e.getSource();
					opNode = v;

					if (ediNode == opNode)
						es.add(e);
					else
						es.add(context.getReverseEdge(e));

					// Only the first edge collected at leftmostNode is taken, and only if no edge
					// has been chosen yet. This edge later selects the outer face in execute.
					if (v == leftmostNode) {
						if (firstEdge == null)
							firstEdge = ((Arc) es.getFirst());
					}

					arcCursor.next();
				}
			}

			e0_v = (Arc) outgoingEdges.get(v);

			if (e0_v != null) {
				if (e0_v.getSource() == v)
					es.add(e0_v);
				else
					es.add(context.getReverseEdge(e0_v));

				if (v == leftmostNode) {
					if (firstEdge == null)
						firstEdge = ((Arc) es.getFirst());
				}
			}

			I_v = (NodeList) orderedOutgoingEdges.get(v);
			if (I_v != null) {
				ArcIterator arcCursor = I_v.listCursor();

				while (arcCursor.hasCurrent()) {
					Arc e = arcCursor.getNode();

					ediNode = e.getSource();
					opNode = v;

					if (ediNode == opNode)
						es.add(e);
					else
						es.add(context.getReverseEdge(e));

					if (v == leftmostNode) {
						if (firstEdge == null)
							firstEdge = ((Arc) es.getFirst());
					}

					arcCursor.next();
				}
			}

			// The resulting sequence for v is: edge to predecessor, first-path edges, edge to
			// successor, second-path edges.
			edgeBuffer.setOrder(es);
			v.sortOut(edgeBuffer);

			cursor.next();
		}

		graph.disposeMap(orderedIncomingEdges);
		graph.disposeMap(orderedOutgoingEdges);
	}

	/**
	 * <p>Removes dummy edges.</p>
	 * <p>Each edge of the graph is passed to the context, which
	 * removes it if it is a dummy edge.</p>
	 */
	protected void removeDummyEdges() {
		ArcIterator arcCursor = (new NodeList(graph.arcs())).listCursor();

		while (arcCursor.hasCurrent()) {
			// Whether an edge is a dummy edge is decided by the context; other edges are left in
			// place.
			context.removeDummyEdge(arcCursor.getNode());

			arcCursor.next();
		}
	}

	/**
	 * Hook method called after the layout is complete;
	 * does nothing by default.
	 */
	public void onLayoutComplete() { }

	/**
	 * <p>Print order of vertices.</p>
	 *
	 * @param index
	 */
	protected void printVertexOrder(int[] index) {
		Logger.log(0, "VERTEX ORDER");
		NodeIterator cursor = graph.newNodeCursor();

		while (cursor.hasCurrent()) {
			Node v = cursor.getFirst();
			Logger.log(0, "Node: " + v + " index: " + index[v.getIndex()]);
			cursor.next();
		}
	}

	/**
	 * <p>Print edge partition.</p>
	 *
	 * @param pPath
	 * @param nPath
	 */
	protected void printEdgePartition(ArrayList pPath, ArrayList nPath) {
		Logger.log(0, "EDGE PARTITION RESULT");

		Logger.log(0, "SET ONE");
		for (int i = 0; i < pPath.size(); i++)
			Logger.log(0, " edge: " + pPath.get(i));

		Logger.log(0, "SET TWO");
		for (int i = 0; i < nPath.size(); i++)
			Logger.log(0, " edge: " + nPath.get(i));

		Logger.log(0, "HIDDEN EDGES");
		ArcIterator o = planarEdges.listCursor();

		while (o.hasCurrent()) {
			Logger.log(0, " edge: " + o.getNode());
			o.next();
		}
	}

	/**
	 * <p>Layout all edges of the normal paths.</p>
	 *
	 * @param pPath
	 * @param nPath
	 * @param index
	 */
	protected void layoutEdges(NodeList pPath, NodeList nPath, int[] index) {
		LayoutMap layout = new LayoutMap();

		NodeIterator cursor = graph.newNodeCursor();
		while (cursor.hasCurrent()) {
			Node v = cursor.getFirst();
			Bounds info = new Bounds();
			info.setSize(20.0, 20.0);
			// Nodes sit on one row, 40 apart, 20 wide. For example, position 3 gives x = 120.
			info.setLocation(index[v.getIndex()] * 40, 0.0);
			layout.set(v, info);

			cursor.next();
		}

		ArcIterator o = pPath.listCursor();
		while (o.hasCurrent()) {
			PointList segs = new PointList();
			int dPos = (index[o.getNode().getTarget().getIndex()] - index[o.getNode().getSource().getIndex()]) ;
			segs.addPoint((index[o.getNode().getIndex()] * 40) + (dPos * 20) + 10, -(dPos * 20));
			layout.set(o.getNode(), segs);
			o.next();
		}

		o = nPath.listCursor();
		while (o.hasCurrent()) {
			PointList segs = new PointList();
			// For example, an edge from position 2 to 5 gives dPos = 3, a bend at x = 2*40 + 3*20
			// + 10 = 150 and y = 60, below the row. First-path edges bend at the negated height,
			// above the row.
			int dPos = (index[o.getNode().getTarget().getIndex()] - index[o.getNode().getSource().getIndex()]) ;
			segs.addPoint((index[o.getNode().getSource().getIndex()] * 40) + (dPos * 20) + 10, dPos * 20);
			layout.set(o.getNode(), segs);
			o.next();
		}
	}

	/**
	 * <p>Print for each node of the graph its incident
	 * edges of both partition groups.</p>
	 *
	 * @param A
	 * @param B
	 * @param incomingEdges
	 * @param outgoingEdges
	 */
	protected void printIncidentEdges(IntMap A, IntMap B, CapacityMap incomingEdges, CapacityMap outgoingEdges) {
		Logger.log(0, "INCIDENT EDGES");

		NodeIterator cursor = graph.newNodeCursor();
		while (cursor.hasCurrent()) {
			Node v = cursor.getFirst();

			// Both capacity maps are read as holding one edge per node, as produced by
			// partitionEdges.
			Logger.log(0, " Node: " + v + " ->: " + (Arc) outgoingEdges.get(v));
			Logger.log(0, " Node: " + v + " <-: " + (Arc) incomingEdges.get(v));

			NodeList ElistOne = (NodeList) A.get(v);
			if (ElistOne != null) {
				ArcIterator arcCursor = ElistOne.listCursor();

				while (arcCursor.hasCurrent()) {
					Logger.log(0, "  MIS1: Node: " + v + " Edge: " + arcCursor.getNode());
					arcCursor.next();
				}
			}

			NodeList ElistTwo = (NodeList) B.get(v);
			if (ElistTwo != null) {
				ArcIterator arcCursor = ElistTwo.listCursor();

				while (arcCursor.hasCurrent()) {
					Logger.log(0, "  MIS2: Node: " + v + " Edge: " + arcCursor.getNode());
					arcCursor.next();
				}
			}

			cursor.next();
		}
	}
}
