/*
 * Walks a sorted edge list and handles each edge that is not removed, has weight at least 1, has a
 * figure and passes Compactor's check. Every figure edge is removed from the network along with
 * its representative, endpoints left with exactly two outgoing edges are contracted, and then the
 * edge is compacted. Contraction splices the edges p and s around a node into one edge r, then
 * transfers endpoint lists from p and sComp to r and rComp. currentEdge is state shared with
 * contractNode.
 */
package alias.unify;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.Slot;
import app.graph.model.BaseNode;
import app.graph.model.KeyedNode;
import app.graph.model.TreeBuilder;

public class SwapOptimizer {

	private PointsToState graph;

	private Graph network;

	private TreeBuilder ranks;

	/**
	 * Set by processEdges before processNodes runs, because contractNode decrements this edge's
	 * weight on each contraction.
	 */
	private Arc currentEdge = null;

	public SwapOptimizer(PointsToState graph) {
		this.graph = graph;
		this.network = this.graph.getGraph();
		this.ranks = this.graph.getPartition();
	}

	/**
	 * Processes the edges in sorted order, flipping and compacting where possible.
	 */
	public void processEdges(NodeList edges) {
		boolean toggle = PointsToState.toggle;
		sortEdges(edges);
		ArcIterator cursor = edges.listCursor();
		while (cursor.hasNext()) {
			currentEdge = cursor.getNode();
			if (graph.isRemoved(currentEdge)) {
				// skip removed edges
			} else if (graph.getWeight(currentEdge) < 1) {
				// skip edges without weight
			} else {
				NodeList list = graph.getFigure(currentEdge);
				// A null figure or an edge Compactor rejects is left untouched; otherwise all
				// figure edges are flipped before the edge itself is compacted.
				if (list != null && Compactor.isCompactable(graph, currentEdge)) {
					processNodes(list);
					Compactor.compact(graph, currentEdge);
				}
			}
			cursor.next();
			if (toggle) break;
		}
	}

	/**
	 * Flips every edge in the list.
	 */
	public void processNodes(NodeList edges) {
		boolean toggle = PointsToState.toggle;
		ArcIterator cursor = edges.listCursor();
		while (cursor.hasNext()) {
			flipEdge(cursor.getNode());
			cursor.next();
			if (toggle) break;
		}
	}

	/**
	 * Flips an edge and contracts the endpoints that remain active.
	 */
	public void flipEdge(Arc edge) {
		boolean toggle = PointsToState.toggle;
		// comp is the edge's representative; every branch below removes both from the network.
		Arc comp = graph.getRepresentative(edge);
		graph.getPredecessor(edge);
		graph.getSuccessor(edge);
		Node source = edge.getSource();
		Node target = edge.getTarget();
		BaseNode rootS = ranks.findNode(source);
		BaseNode rootT = ranks.findNode(target);
		// Source's rank is the parent of target's rank, so edge leaves source's incoming list,
		// comp leaves target's outgoing list, and only target may be contracted.
		if (rootS == rootT.getParent()) {
			graph.removeIncoming(source, edge);
			graph.removeOutgoing(target, comp);
			network.removeArc(edge);
			network.removeArc(comp);
			if (!graph.isActive(target)) return;
			contractNode(target);
			if (!toggle) return;
		}
		// Mirror case where target's rank is the parent, so only source may be contracted.
		if (rootT == rootS.getParent()) {
			graph.removeIncoming(target, comp);
			graph.removeOutgoing(source, edge);
			network.removeArc(edge);
			network.removeArc(comp);
			if (!graph.isActive(source)) return;
			contractNode(source);
			if (!toggle) return;
		}
		// Neither rank is the other's parent, so both are outgoing lists and each active endpoint
		// may be contracted.
		graph.removeOutgoing(target, comp);
		graph.removeOutgoing(source, edge);
		network.removeArc(edge);
		network.removeArc(comp);
		if (graph.isActive(source)) contractNode(source);
		if (graph.isActive(target)) contractNode(target);
	}

	private void contractNode(Node node) {
		boolean toggle = PointsToState.toggle;
		// Any out-degree other than exactly 2 leaves the node alone.
		if (node.getOutDegree() != 2) return;
		Arc s = graph.getOutgoing(node).firstElement();
		Arc p;
		Arc sComp;
		// If the first outgoing edge is collapsed, its representative is p and p's successor is s;
		// otherwise that edge is s and its predecessor is p. Either way sComp is s's
		// representative.
		if (graph.isCollapsed(s)) {
			p = graph.getRepresentative(s);
			s = graph.getSuccessor(p);
			sComp = graph.getRepresentative(s);
			if (toggle) {
				sComp = graph.getRepresentative(s);
				p = graph.getPredecessor(s);
				graph.getRepresentative(p);
			}
		} else {
			sComp = graph.getRepresentative(s);
			p = graph.getPredecessor(s);
			graph.getRepresentative(p);
		}
		Arc parent = graph.getParent(p);
		NodeList netParent = graph.getParentPointsTo(p);
		// The parent edge loses one weight unit per contraction, and currentEdge loses one at the
		// end.
		graph.decrementWeight(parent);
		Arc r;
		Arc rComp;
		merge: {
			// With exactly two entries in the parent's list, the parent edge is reinserted and
			// reused as r, with its existing representative or a new copy as rComp, and its value
			// flag cleared.
			if (netParent.size() == 2) {
				// reuse the parent edge and its complement
				r = parent;
				rComp = graph.getRepresentative(r);
				network.reInsertEdge(r);
				if (rComp != null) {
					network.reInsertEdge(rComp);
					if (toggle) rComp = graph.createCopy(r);
				} else {
					rComp = graph.createCopy(r);
				}
				graph.setHasValue(r, false);
				if (!toggle) break merge;
			}
			// Otherwise a new edge r runs from p's source to s's target, takes p's slot in the
			// parent's list, and both p and s leave that list.
			Arc leftEdge = graph.getPredecessor(p);
			Arc rightEdge = graph.getSuccessor(s);
			// create real edge
			r = network.createEdge(p.getSource(), s.getTarget());
			// create complement edge
			rComp = graph.createCopy(r);
			// put the new edge where p was
			Slot slot = netParent.insert(r, graph.getEdges(p));
			graph.setEdges(r, slot);
			netParent.remove(p);
			netParent.remove(s);
			// relink neighbours that pointed at p or s
			if (leftEdge != null) {
				if (graph.getReverse(p) == leftEdge) {
					graph.setReverse(r, leftEdge);
				}
				if (graph.getReverse(leftEdge) == p) {
					graph.setReverse(leftEdge, r);
				}
			}
			if (rightEdge != null) {
				if (graph.getReverse(s) == rightEdge) {
					graph.setReverse(r, rightEdge);
				}
				if (graph.getReverse(rightEdge) == s) {
					graph.setReverse(rightEdge, r);
				}
			}
			graph.setParent(r, parent);
		}
		Node rSource = r.getSource();
		Node rTarget = r.getTarget();
		BaseNode rootSource = ranks.findNode(rSource);
		BaseNode rootTarget = ranks.findNode(rTarget);
		transfer: {
			// Whether incoming or outgoing lists are used for each endpoint depends on which rank,
			// if either, is the other's parent, as in flipEdge.
			if (rootTarget == rootSource.getParent()) {
				graph.transferAndRemoveOutgoing(rSource, p, r);
				graph.transferAndRemoveIncoming(rTarget, sComp, rComp);
				if (!toggle) break transfer;
			}
			if (rootSource == rootTarget.getParent()) {
				graph.transferAndRemoveIncoming(rSource, p, r);
				graph.transferAndRemoveOutgoing(rTarget, sComp, rComp);
				if (toggle) {
					graph.transferAndRemoveOutgoing(rSource, p, r);
					graph.transferAndRemoveOutgoing(rTarget, sComp, rComp);
				}
			} else {
				graph.transferAndRemoveOutgoing(rSource, p, r);
				graph.transferAndRemoveOutgoing(rTarget, sComp, rComp);
			}
		}
		graph.decrementWeight(currentEdge);
		// After the splice, the contracted node is detached from the rank tree and removed from
		// the network.
		KeyedNode contracted = ranks.findNode(node);
		ranks.detachNode(contracted);
		network.removeNode(node);
	}

	private void sortEdges(NodeList allEdges) {
		allEdges.sort(new OrderComparator(this));
	}

	static PointsToState stateOf(SwapOptimizer optimizer) {
		return optimizer.graph;
	}
}
