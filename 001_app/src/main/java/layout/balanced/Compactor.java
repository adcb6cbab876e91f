/*
 * Computes a value for each pair of neighbouring nodes in a layer and stores it on the left node
 * of the pair. layout stores the distance to keep between the two nodes. relaxSegments stores a
 * weight chosen from their heights and degrees. relaxSegmentsWithPorts runs relaxSegments and may
 * then lower the weight of narrow pairs fed by one source or draining into one target, following
 * port-node chains back to the real node. The passes read the penalty and distance fields filled
 * by the setters; any left unset read as 0.
 */
package layout.balanced;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * Class Compactor assigns weights to consecutive nodes of each layer.
 */
class Compactor {


	/**
	 * Weight relaxSegments stores when both nodes of a pair are taller than 1.
	 */
	double bendPenalty;

	/**
	 * Weight relaxSegments stores when both nodes are shorter than 1, and for pairs that no other
	 * rule matches.
	 */
	double alignPenalty;

	public Compactor() {
	}

	public void setBendPenalty(double penalty) {
		this.bendPenalty = penalty;
	}

	public void setAlignPenalty(double penalty) {
		this.alignPenalty = penalty;
	}

	/**
	 * Distance layout stores when either node of the pair is in excludedNodes.
	 */
	double minimumDistance;

	/**
	 * Distance layout stores for pairs with neither node excluded.
	 */
	double horizontalDistance;

	/**
	 * The distance next to a node the offsets ignore (see layout).
	 */
	public void setMinimumDistance(double distance) {
		this.minimumDistance = distance;
	}

	public void setHorizontalDistance(double distance) {
		this.horizontalDistance = distance;
	}

	/**
	 * Stores for each node but the last of its layer the distance to keep to its right neighbour:
	 * the horizontal distance, or the minimum distance where either of the two is excluded.
	 */
	public void layout(LayoutGraph graph, Bundle[] layers, IntMap excludedNodes, IntMap offsets) {
		for (int i = 0; i < layers.length; i++) {
			NodeIterator it = layers[i].newCursor();
			if (!it.hasNext())
				continue;
			Node u = it.getFirst();
			// The first node is read before the loop, so a layer of n nodes writes n - 1 values,
			// keyed on the left node; a single-node layer writes none. A null excludedNodes counts
			// every node as not excluded.
			for (it.next(); it.hasNext(); it.next()) {
				Node v = it.getFirst();
				boolean excluded = excludedNodes != null && (excludedNodes.get(u) != null || excludedNodes.get(v) != null);
				offsets.setDouble(u, excluded ? minimumDistance : horizontalDistance);
				u = v;
			}
		}
	}

	public void relaxSegments(LayoutGraph graph, Bundle[] layers, IntMap weights) {

		for (int i = 0; i < layers.length; i++) {
			NodeIterator it = layers[i].newCursor();

			if (it.hasNext()) { 
				Node u = it.getFirst();
				double w1 = graph.getNodeHeight(u);

				for (
					it.next(); it.hasNext();
				) {
					Node v = it.getFirst();
					double w2 = graph.getNodeHeight(v);

					// Heights of exactly 1 match neither strict test, so such pairs reach the
					// final alignPenalty branch. Example: heights 0.5 and 3 with an isolated left
					// node match the third rule and store 0.
					if ((w2 > 1.0D) && (w1 > 1.0D))
						weights.setDouble(u, bendPenalty);
					else if ((w2 < 1.0D) && (w1 < 1.0D))
						weights.setDouble(u, alignPenalty);
					else if ((w1 < 1.0D) && (u.getDegree() == 0))
						weights.setDouble(u, 0.0D);
					else if ((w2 < 1.0D) && (v.getDegree() == 0))
						weights.setDouble(u, 0.0D);
					else {
						weights.setDouble(u, alignPenalty);
					}
					u = v;
					w1 = w2;
					// The for header has no update clause, so the cursor is advanced here after
					// the pair is handled.
					it.next();
				}
			}
		}
	}

	public void relaxSegmentsWithPorts(LayoutGraph graph, Bundle[] layers, Attributes ports, IntMap weights) {
		relaxSegments(graph, layers, weights);

		// Both arrays are indexed by Arc.getIndex(). horizontal maps each edge on a port chain
		// leaving a non-port node to that node's out-edge starting the chain. vertical maps each
		// edge on a chain entering a non-port node to that node's in-edge.
		Arc[] horizontal = new Arc[graph.edgeCount()];
		Arc[] vertical = new Arc[graph.edgeCount()];

		for (
			NodeIterator it = graph.nodeCursor(); it.hasNext();
			it.next()
		) {
			Node u = it.getFirst();

			if (ports.get(u) == null) {
				// follows the chains of port nodes backwards from each in-edge
				for (Arc e = u.getFirstIn(); e != null; e = e.getNextTarget()) {
					Arc chainEdge = e;
					Node v = chainEdge.getSource();
					while (ports.get(v) != null) {
						vertical[chainEdge.getIndex()] = e;
						chainEdge = v.getFirstIn();
						v = chainEdge.getSource();
					}
				}

				// follows the chains of port nodes forwards from each out-edge
				for (Arc e = u.getFirstOut(); e != null; e = e.getNextSource()) {
					Arc chainEdge = e;
					Node v = chainEdge.getTarget();
					while (ports.get(v) != null) {
						horizontal[chainEdge.getIndex()] = e;
						chainEdge = v.getFirstOut();
						v = chainEdge.getTarget();
					}
				}
			}
		}

		for (int i = 0; i < layers.length; i++) {
			NodeIterator it = layers[i].newCursor();

			if (it.hasNext()) {
				Node u = it.getFirst();
				double w1 = graph.getNodeWidth(u);

				for (
					it.next(); it.hasNext();
				) {
					Node v = it.getFirst();
					double w2 = graph.getNodeWidth(v);

					// Only pairs with both widths at most 1 are reconsidered; the rest keep the
					// weight from relaxSegments.
					if ((w2 <= 1.0D) && (w1 <= 1.0D)) {
						boolean sharedSource = false;

						if ((v.getInDegree() == 1) && (u.getInDegree() == 1)) {

							Arc eu = u.getFirstIn();
							Arc ev = v.getFirstIn();

							if ((ports.get(v) != null) && (ports.get(u) != null)) {
								// For two port nodes, the in-edges are swapped for the
								// chain-starting out-edges, so the source test compares the real
								// nodes the chains come from.
								eu = horizontal[eu.getIndex()];
								ev = horizontal[ev.getIndex()];
							}

							if (eu.getSource() == ev.getSource()) {
								// Anchor gap minus half the summed widths. Example: source anchors
								// at x = 10 and x = 30, widths 1 and 1: 20 - 1 = 19, stored only
								// if below the current weight.
								double value = Math.abs(graph.getEdgeSourcePoint(eu).x - graph.getEdgeSourcePoint(ev).x) - 0.5D * (w2 + w1);
								if (weights.getDouble(u) > value) {
									weights.setDouble(u, value);
								}
								sharedSource = true;
							}

						}

						if ((v.getOutDegree() == 1) && (u.getOutDegree() == 1)) {

							Arc eu = u.getFirstOut();
							Arc ev = v.getFirstOut();

							if ((ports.get(v) != null) && (ports.get(u) != null)) {
								eu = vertical[eu.getIndex()];
								ev = vertical[ev.getIndex()];
							}

							if (eu.getTarget() == ev.getTarget()) {
								double value = Math.abs(graph.getEdgeTargetPoint(eu).x - graph.getEdgeTargetPoint(ev).x) - 0.5D * (w2 + w1);
								double current = weights.getDouble(u);
								// With a shared source already found, value is raised to the
								// current weight, so the target test cannot lower it further.
								if (sharedSource) {
									value = Math.max(value, current);
								}
								if (value < current) {
									weights.setDouble(u, value);
								}
							}

						}
					}

					u = v;
					w1 = w2;
					it.next();
				}
			}
		}
	}
}
