package matching.search;

import java.util.Iterator;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;

/**
 *  This class represents the local data of a graph node that is necessary
 *  to perform the search along the alternating tree.
 */
class TreeNode extends Vertex {
	/** The node of the graph that this tree node represents.
	 */
	private Node    graphNode = null;

	/** The index of this tree node.
	 */
	private int     index = -1;

	/** The lowest index reached by this node itself.
	 */
	private int     low = Integer.MAX_VALUE;
	
	/** The lowest index reached by this node or by the nodes linked to it.
	 */
	private int     lowLink = Integer.MAX_VALUE;

	/**
	 *  The ring of outgoing blossom links of this node.
	 */							
	private LinkedRing outgoing = new LinkedRing();

	/**
	 *  The blossoms that have been registered at this node; created on demand.
	 */
	private EdgeList blossoms;
	
	/** The edge towards the parent of this tree node.
	 *  This is null iff this tree node represents the root. 
	 */
	private Edge     parentEdge;
	
	/** 
	 *  List of candidate edges of this node.
	 */
	private EdgeList candidates = new EdgeList();
	
	/**
	 *  The frontier edges of this tree node.
	 */
	private EdgeList frontier = new EdgeList();
	
	/**
	 *  Additional arcs collected for this node; created on demand.
	 */
	private EdgeList arcs = null;

		/**
		 *  Constructs a new tree node for the given graph node.
		 */
		TreeNode(Node graphNode, int index, Edge parentEdge) {
			this.graphNode = graphNode;
			this.index = index;
			// Both low values start at the node's own index, so a fresh node reaches only itself.
			this.lowLink = index;
			this.low = index;
			this.parentEdge = parentEdge;
		}

		public String toString() {
			if (state != null) {
				return Integer.toString (sideCount()) + ": " + state.toString();
			}

			return Integer.toString (sideCount());
		}

		String nodeName() {
			return Integer.toString(sideCount());
		}
/*
 *  A tree node stands for itself.
 */
		TreeNode createEdge() {
			return this;
		}
/*
 *  Inserts the blossom in front of the last link of the outgoing ring.
 */
		RingNode forwardLink (Blossom face) {
			return outgoing.findForward (face);
		}
/*
 *  Inserts the blossom in front of the head of the outgoing ring.
 */
		RingNode backwardLink (Blossom face) {
			return outgoing.findBackward (face);
		}
/*
 *  Exposes the ring of outgoing links.
 */
		LinkedRing outgoingRing() {
			return outgoing;
		}
/*
 *  Returns the list of candidate edges.
 */
		EdgeList getCandidates() {
			return candidates;
		}
/*
 *  Connects the opposite vertices of the given blossom side and of the
 *  given side of this node and returns the new edge.
 *  The blossom is marked as removed and its state is added to or removed
 *  from the state of this node.
 */
		Edge augment(Blossom blossom, int bSide, int connectSide) {
			Edge blossomEdge = blossom.neighbor (bSide);
			Vertex blossomVertex = blossomEdge.opposite (blossom);
			// Sides are 0 or 1; the xor picks the opposite side at the far vertex.
			int    hullSide = blossomVertex.edgeSide (blossomEdge, bSide ^ 1);
			Edge   vertexEdge = this.neighbor (connectSide);
			Vertex vertex = vertexEdge.opposite (this);
			Edge   linkEdge = vertex.traverseFace();
			int    vertexSide = vertex.edgeSide (vertexEdge, connectSide ^ 1);
			// The new edge weighs the sum of both edges, for example 1 + 1 = 2 for two plain
			// edges.
			Edge   linkingEdge = Solver.connect (blossomVertex, vertex, hullSide, vertexSide, 
						blossomEdge.weight() + vertexEdge.weight());
			
			if(linkEdge != null) {
				if(vertexSide == 0) {
					vertex.getLinkTo (linkEdge);
					if(Solver.enabled) {
						Graph.verbose = !Graph.verbose;
					}
				}
				if(vertexSide == 1) {
					vertex.getLink (linkEdge);
				}
			}
			// Marking the blossom removed drops it from its ring before its state is merged into
			// this node.
			blossom.markRemoved();
			// The blossom is reset, and its right node's parent edge flips sign, only when both
			// sides are the same.
			if(bSide == connectSide) {
				blossom.unlink();
			}
			// Side 0 adds the blossom's state to this node and side 1 subtracts it.
			if(connectSide == 0) {
				state.add (blossom.getState());
			}
			else {
				state.remove (blossom.getState());
			}
			return linkingEdge;
		}

		void addBlossom (Blossom blossom) {
			// The list is made lazily, so getBlossoms returns null for a node that never had a
			// blossom.
			if ( blossoms == null ) {
				blossoms = new EdgeList();
			}
			blossoms.add (blossom);
		}

		void releaseBlossoms() {
			if ( blossoms != null ) {
				for ( Iterator i = blossoms.iterator(); i.hasNext(); ) {
					Blossom blossom = (Blossom) i.next();
					
					state.remove (blossom.getState());
					blossom.markRemoved();
				}
			}
		}
/*
 *  Returns the registered blossoms or null if there are none.
 */
		EdgeList getBlossoms() {
			return blossoms;
		}

		int sideCount() {
			return index;
		}

		/**
		 * This resets index and both low values as the constructor does. Candidates, frontier,
		 * outgoing ring and blossoms are kept.
		 */
		void reinit(int index, Edge parentEdge) {
			this.index = index;
			low = index;
			lowLink = index;
			this.parentEdge = parentEdge;
		}
/*
 *  Returns the node from the graph which this tree node represents.
 */
		Node getNode() {
			return graphNode;
		}
/*
 *  Retrieves the edge towards the parent of this tree node. 
 */
		Edge getParentEdge() {
			return parentEdge;
		}
/*
 *  Retrieves the index of the parent node, or -1 for the root.
 */
		int parentIndex() {
			// Only the root has no parent edge.
			if (parentEdge == null) {
				return -1;
			}
			
			return parentEdge.opposite (this).sideCount();
		}
/*
 *  Lowers the low value and keeps the low link at most as high.
 */
		void updateLow (int value) {
			// lowLink never ends above low. For example, low 5, lowLink 7 and value 3 give low 3
			// and lowLink 3.
			low = Math.min (low, value);
			lowLink = Math.min (low, lowLink);
		}

		void updateLowLink (int value) {
			lowLink = Math.min (lowLink, value);
		}

		int getLowLink() {
			return lowLink;
		}
/*
 *  Appends an edge to the candidate list.
 */
		void addCandidate (Edge weightedEdge) {
			candidates.addLast (weightedEdge);
		}

		EdgeList getFrontier() {
			return frontier;
		}
/*
 *  Returns the first candidate edge without removing it.
 */
		Edge pollCandidate() {
			// Nothing is removed, so repeated calls return the same edge until the list changes.
			return (Edge) candidates.first();
		}
/*
 *  Appends an edge to the frontier.
 */
		void pushFrontier (Edge edge) {
			frontier.addLast (edge);
		}
/*
 *  Index of the source of the first frontier edge, or -1 if the frontier is empty.
 */
		int frontierIndex() {
			return frontier.isEmpty() ?
				-1 : ((Edge) frontier.first()).getSource().sideCount();
		}
/*
 *  Index of the source of the last frontier edge, or Integer.MAX_VALUE
 *  if the frontier is empty.
 */
		int minFrontierIndex() {
			// With MAX_VALUE, an empty frontier compares above every index.
			return frontier.isEmpty() ?
				Integer.MAX_VALUE : ((Edge) frontier.last()).getSource().sideCount();
		}
/*
 *  Removes and returns the first frontier edge, or null if there is none.
 */
		Edge removeFrontier() {
			return frontier.isEmpty() ? 
				null : (Edge) frontier.removeFirst();
		}
/*
 *  Returns the first frontier edge, or null if there is none.
 */
		Edge peekFrontier() {
			return frontier.isEmpty() ? 
				null : (Edge) frontier.first();
		}
/*
 *  Checks whether this node or its first outgoing blossom reaches
 *  below the given index.
 */
		boolean reachesBefore (int index) {
			// && binds tighter than ||, so the first outgoing blossom is consulted only when the
			// node's own low is not already below index.
			return low < index || 
				outgoing.peekFirst()!=null && 
				outgoing.peekFirst().rightLowBelow (index);
		}
/*
 *  Checks whether the given blossom is the first one on the outgoing ring.
 */
		boolean isBlossomOf (Blossom face) {
			return outgoing.peekFirst()==face;
		}
/*
 *  Checks whether the last outgoing blossom has its low link at the given index.
 */
		boolean hasIncident (int index) {
			return outgoing.peekLast()!=null && outgoing.peekLast().rightLowEquals (index);
		}
/*
 *  Checks whether the node has an incident blossom or a frontier at the given index.
 */
		boolean touches (int index) {
			return hasIncident (index) || frontierIndex() == index;
		}
/*
 *  A node is free if it neither touches nor reaches before the given index.
 */
		boolean isFree (int index) {
			return !touches (index) &&
			   !reachesBefore (index);
		}
/*
 *  A node is flagged while it has candidate or frontier edges left.
 */
		boolean isFlagged() {
			return !candidates.isEmpty() || !frontier.isEmpty();
		}
/*
 *  Adds an extra arc to this node.
 */
		void addExtraArc (Arc arc) {
			// Created on first use, so getExtraArcs stays null until an arc is added.
			if (arcs == null) {
				arcs = new EdgeList();
			}
			arcs.add (arc);
		}
/*
 *  Retrieves the list of extra arcs, or null if there is none.
 */
		EdgeList getExtraArcs() {
			return arcs;
		}
/*
 *  Replaces the list of extra arcs.
 */
		void setExtraArcs (EdgeList arcs) {
			this.arcs = arcs;
		}
	}
