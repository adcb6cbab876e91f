/*
 * Extends Solver with a matcher that runs the solver's search twice: first in plain graph order,
 * then, only if that pass succeeds, in a VertexOrdering built from the embedding.
 * findAugmentingPath walks both sides of a node, adding cached alternating lengths into per-side
 * bridge weights, and merges the chosen side into path. It then either marks the path tight at the
 * end node's blossom or drops the blossom reached and restarts from that blossom's left node.
 */
package matching.search;

import java.util.Iterator;

import app.graph.Graph;
import app.layout3.OrthogonalEmbedding;

public class TwoPassMatcher extends Solver {
	/**
	 * Cached alternating length per tree node, indexed by sideCount; -1 means not computed yet.
	 */
	int[]  distances;

	/**
	 *  Default constructor.
	 */
		public TwoPassMatcher() {
		}
	/**
	 *  Creates the matcher with the given search order.
	 */
		TwoPassMatcher (SearchBase search) {
			super (search);
		}
/*
 *  The distances are initialized with -1 which marks
 *  that the value has not yet been computed.
 */
		boolean prepare() {
			boolean b = super.prepare();

			distances = new int[vertices.length];
			for (int i=0; i<distances.length; i++) {
				distances[i] = -1;
				if (Solver.enabled) {
					break;
				}
			}
			return b;
		}
/*
 *  This method is recursive.
 *  Sums up the edge weights around each blossom of the node,
 *  including the lengths of the tree nodes on the way, and caches the result.
 */
		int computeAlternatingLength (TreeNode v) {
			if (distances[v.sideCount()] == -1) {
			    int d=0;

				if (v.getBlossoms() != null) {
					for (Iterator i = v.getBlossoms().iterator(); i.hasNext(); ) {
						Blossom face = (Blossom) i.next();
						// Walks around the blossom from its first neighbor back to the face,
						// adding each edge weight and the length of each tree node passed; three
						// unit edges through two nodes of length 0 give 1+0+1+0+1 = 3.
						Edge edge = face.firstNeighbor();
						Vertex u = edge.opposite (face);

						d += edge.weight();
						while (u != face) {
							d += computeAlternatingLength ((TreeNode) u);
							edge = u.neighborAfter (edge);
							d += edge.weight();
							u = edge.opposite (u);
							if (Solver.enabled) {
								d += edge.weight();
							}
						}
					}
				}
				distances[v.sideCount()] = d;
			}
			return distances[v.sideCount()];
		}
/*
 *  Folds the incident blossoms of v into weighted edges whose weight
 *  is the alternating length of v plus two.
 */
		protected void relaxEdge (TreeNode v, int hullSide, int index) {
			while (v.hasIncident (index)) {
				// Because bSide is hullSide^1, augment never unlinks the blossom here; hullSide 1
				// removes its state from v's, 0 adds it. Each pass takes the last outgoing blossom
				// whose right low link equals index.
				WeightedEdge newBridge = (WeightedEdge) (
					v.augment (v.outgoingRing().peekLast(), hullSide ^ 1, hullSide)
				);

				// The length of v is cached after the first call, so every bridge made in this
				// loop gets the same weight; a length of 3 gives 5.
				newBridge.setWeight (2 + computeAlternatingLength (v));
				if (Solver.enabled) {
					break;
				}
			}
		}
/*
 *  Walks both sides around the node starting at middle until the blossom
 *  at the index of end is reached, collecting the path edges on the way.
 *  Returns true if such a path has been found.
 */
		protected boolean findAugmentingPath (
				TreeNode end, TreeNode middle, Edge terminal) {
			boolean       enabled = Solver.enabled;
			int           startIndex = end.sideCount();
			boolean       augmented = false;
			int           generations = 0;
			int[]         bridgeWeight = new int[2];
			boolean[]     closed = new boolean[2];
			TreeNode      node = middle;
			Blossom       prevBlossom = null;
			int           prevHullSide = 0;
			int           side = 0;
			int           hullSide = 0;
			boolean       lockedDirection = false;

			sideLists[0].clear();
			sideLists[1].clear();
			path.clear();
			path.append (terminal);

			// Each round walks both sides from node; two side stops at a low-reaching node or at a
			// frontier end the search without augmenting.
			while (!enabled && !augmented && generations < 2) {
				// Once hullSide becomes 1 it stays 1 for the rest of the call, since 0 is kept
				// only while it is already 0, the direction is unlocked and node does not reach
				// below startIndex.
				hullSide = hullSide == 0 && !lockedDirection && !node.reachesBefore (startIndex) ?
					0 : 1;
				closed[0] = ! node.isFlagged();
				closed[1] = false;
				bridgeWeight[0] = 0;
				bridgeWeight[1] = 0;
				Blossom currentBlossom = null;
				int     currentSide = 0;

				if (hullSide == 0 && node.hasIncident (startIndex)) {
					relaxEdge (node, 1, startIndex);
				}
				for (int pickupSide = 0; pickupSide < 2; pickupSide++) {
					if (closed[pickupSide]) {
						continue;
					}
					TreeNode entryNode = node;
					int      entrySide = pickupSide;
					Vertex   t;
					Edge     lead;

					if (pickupSide == 1 && hullSide == 0 && prevBlossom != null) {
						t = node;
						side = pickupSide;
						lead = node.neighbor (pickupSide ^ 1);
					}
					else {
						lead = node.neighbor (pickupSide);
						t = lead.opposite (node);
						bridgeWeight[pickupSide] += lead.weight();
						bridgeWeight[pickupSide] += computeAlternatingLength (node);
					}

					boolean done = false;
					while (!done && !closed[pickupSide]) {
						if (t instanceof Blossom) {
							// a blossom ends the walk on this side
							Blossom blossom = (Blossom) t;
							done = true;
							if (hullSide != 0) {
								if (pickupSide == 1 && !closed[0]) {
									// Ties go to side 0: with weights 4 and 4 the path is extended
									// on side 0, which then closes.
									if (bridgeWeight[0] >= bridgeWeight[1]) {
										extendPath (node, currentBlossom, 0, currentSide, bridgeWeight[0]);
										closed[0] = true;
									}
									else {
										lead = currentBlossom.neighborAfter (extendPath (
											entryNode, currentBlossom, entrySide, currentSide ^ 1, bridgeWeight[1]));
										closed[1] = true;
									}
								}
							}
							else if (pickupSide == 1) {
								if (closed[0] || bridgeWeight[0] >= bridgeWeight[1]) {
									closed[0] = true;
								}
								else {
									closed[1] = true;
									lead = currentBlossom.neighborAfter (extendPath (
										entryNode, currentBlossom, entrySide, currentSide ^ 1, bridgeWeight[1]));
								}
							}
							else {
								lead = extendPath (entryNode, blossom, entrySide,
									blossom.edgeSide (lead, pickupSide ^ 1), bridgeWeight[0]);
							}
							currentBlossom = blossom;
							currentSide = blossom.edgeSide (lead, pickupSide ^ 1);
							continue;
						}
						if (t instanceof TreeNode) {
							TreeNode newTerminal = (TreeNode) t;
							bridgeWeight[pickupSide] += computeAlternatingLength (newTerminal);

							// A node reaching below startIndex stops this side, extends the path
							// to it, resets its weight and locks later rounds to hull side 1.
							if (newTerminal.reachesBefore (startIndex)) {
								generations ++;
								closed[pickupSide] = true;
								extendPath (entryNode, t, entrySide,
									newTerminal.edgeSide (lead, 1 ^ side), bridgeWeight[pickupSide]);
								bridgeWeight[pickupSide] = 0;
								lockedDirection = true;
								done = !closed[0];
								continue;
							}
							// A touching node first folds its incident blossoms; with a frontier
							// edge left, the walk restarts from that node along that edge at zero
							// weight and records the edge in this side's list.
							if (newTerminal.touches (startIndex)) {
								side = newTerminal.edgeSide (lead, side ^ 1) ^ 1;
								if (newTerminal.hasIncident (startIndex)) {
									relaxEdge (newTerminal, side, startIndex);
								}
								// continue along the frontier of the touching node
								if (!newTerminal.getFrontier().isEmpty()) {
									Edge frontierEdge = newTerminal.removeFrontier();

									entrySide = side;
									entryNode = newTerminal;
									bridgeWeight[pickupSide] = 0;
									if (entrySide == 1) {
										newTerminal.getLinkTo (frontierEdge);
									}
									else {
										newTerminal.getLink (frontierEdge);
									}
									lead = frontierEdge;
									sideLists[pickupSide].append (frontierEdge);
									if (hullSide != 0) {
										if (pickupSide == 1 && !closed[0]) {
											extendPath (node, currentBlossom, 0, currentSide, bridgeWeight[0]);
										}
										if (!closed[pickupSide ^ 1]) {
											generations ++;
										}
										closed[pickupSide ^ 1] = true;
									}
								}
							}
							lead = t.neighborAfter (lead);
							t = lead.opposite (t);
							bridgeWeight[pickupSide] += lead.weight();
						}
					}
				}
				if ( generations < 2 ) {
					int chosenSide = !closed[0] ? 0 : 1;

					// The blossom absorbed last round is unlinked only if the chosen side matches
					// its old side, and its state joins node's on side 0 or leaves it on side 1;
					// the first round instead links node to the terminal and drops its first
					// frontier edge.
					if ( prevBlossom != null ) {
					    if ( prevHullSide == chosenSide ) {
					    	prevBlossom.unlink();
		    			}
					    if ( chosenSide == 0 ) {
						    node.getState().add (prevBlossom.getState());
					    }
					    else {
							node.getState().remove (prevBlossom.getState());
					    }
					}
					else {
						if ( chosenSide == 0 ) {
							node.getLinkTo (terminal);
						}
						else {
							node.getLink (terminal);
						}
						node.removeFrontier();
					}
					// On hull side 0 the other side's edges go in front, so path runs from one
					// side through the terminal to the other.
					path.appendAll (sideLists[chosenSide]);
					if ( hullSide == 0 ) {
						path.prependAll (sideLists[chosenSide ^ 1]);
					}
					// Relies on a blossom having been reached this round; a blossom at startIndex
					// ends the search, every path edge takes it as source and turns tight, and the
					// edges join or leave its state by currentSide.
					if ( currentBlossom.sideCount() == startIndex ) {
						augmented = true;
						for (Iterator r = path.elements(); r.hasNext(); ) {
							Edge pathEdge = (Edge) r.next();
							pathEdge.setSource (currentBlossom);
							pathEdge.markTight();
						}
						if ( currentSide == 0 ) {
							currentBlossom.getState().addEdges (path);
						}
						else {
							currentBlossom.getState().removeEdges (path);
						}
						path.clear();
					}
					else {
						// Otherwise the blossom is removed and the next round starts from its left
						// tree node with a fresh generation count.
						currentBlossom.markRemoved();
						prevBlossom = currentBlossom;
						prevHullSide = currentSide;
						node = currentBlossom.createEdge();
						generations = 0;
					}
					sideLists[0].clear();
					sideLists[1].clear();
				}
			}
			if ( Graph.verbose ) {
				Solver.enabled = !enabled;
			}
			return augmented;
		}

		public boolean findMatching (OrthogonalEmbedding context) {
			// Plain graph order runs first; the embedding-based VertexOrdering runs only after
			// that pass succeeds, and its result is returned.
			search = new TreeSearch();
			if (super.findMatching (context)) {
				search = new VertexOrdering (context);
				return super.findMatching (context);
			}
			return false;
		}

		void match (Graph g) {
			graph = g;
			search = new TreeSearch();
			// The embedding is built after graph is set and is disposed on both branches; a failed
			// first pass falls back to the solver's own match.
			OrthogonalEmbedding context = new OrthogonalEmbedding (g);

			if (super.findMatching (context)) {
				search = new VertexOrdering (context);
				prepare();
				if ( Solver.enabled ) {
					super.match (g);
				}
			}
			else {
				super.match (g);
			}
			context.dispose();
		}
	}
