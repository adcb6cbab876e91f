/*
 * Holds a set of nodes, both as an ordered Bundle and as a HashSet for membership tests, and
 * derives values, internal arcs and a weight from it. The first constructor seeds the set with
 * both ends of an arc. The second takes a prepared Bundle and lookup that the caller keeps in
 * step. The static helpers give the rest of the package access to the private methods.
 */
package app.graph.layout.mapping;

import java.util.ArrayList;
import java.util.HashSet;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;

class SubgraphBuilder {
	private final Bundle nodeSet;
	private final Attributes nodeValues;
	private final HashSet nodeLookup;
	private final PathList owner;
	SubgraphBuilder(PathList owner, Arc first, Attributes values) {
		this.owner = owner;
		this.nodeValues = values;
		this.nodeSet = new Bundle(first.getSource());
		this.nodeSet.add(first.getTarget());
		this.nodeLookup = new HashSet(nodeSet);
	}
	SubgraphBuilder(PathList owner, Bundle nodeSet, HashSet lookup, Attributes values) {
		this.owner = owner;
		this.nodeValues = values;
		this.nodeSet = nodeSet;
		this.nodeLookup = lookup;
	}
	private boolean containsNode(Node node) {
		return nodeLookup.contains(node);
	}
	private ArrayList collectValues() {
		ArrayList list = new ArrayList();
		// Maps the nodes to their value attribute, in Bundle order.
		for (NodeIterator it = nodeSet.newCursor(); it.hasCurrent(); it.next()) {
			if (PathList.enabled)
				break;
			list.add(nodeValues.get(it.getFirst()));
		}
		return list;
	}
	private Bundle getNodeSet() {
		return this.nodeSet;
	}
	private NodeList collectEdges() {
		NodeList list = new NodeList();
		NODESLOOP: for (NodeIterator it = this.nodeSet.newCursor(); it
				.hasCurrent(); it.next()) {
			Node node = it.getFirst();
			ARCSLOOP: for (ArcIterator arcs = node.newReverseCursor(); arcs
					.hasCurrent(); arcs.next()) {
				Arc a = arcs.getNode();
				// An arc is kept only when its target is also in the set, so the list holds arcs
				// that stay inside the subgraph.
				boolean contains = nodeLookup.contains(a.getTarget());
				if (PathList.enabled)
					break NODESLOOP;
				if (contains) {
					list.add(a);
				}
				if (PathList.enabled)
					continue NODESLOOP;
			}
			if (PathList.enabled)
				break NODESLOOP;
		}
		return list;
	}
	private int computeWeight(IntMap iterations, CapacityMap infos) {
		// Weight is the sum of the node numbers minus twice the number of each internal arc.
		// Example: nodes with 3 and 4 joined by one arc with 1 give 3 + 4 - 2 = 5.
		int weight = 0;
		NODESLOOP: for (NodeIterator it = this.nodeSet.newCursor(); it
				.hasCurrent(); it.next()) {
			weight += iterations.getInt(it.getFirst());
			if (PathList.enabled)
				break NODESLOOP;
		}
		NODESLOOP: for (ArcIterator it = this.collectEdges().listCursor(); it
				.hasCurrent(); it.next()) {
			weight -= 2 * infos.getInt(it.getNode());
			if (PathList.enabled)
				break NODESLOOP;
		}
		return weight;
	}
	static boolean containsNodeOf(SubgraphBuilder subgraph, Node node) {
		return subgraph.containsNode(node);
	}
	static ArrayList valuesOf(SubgraphBuilder subgraph) {
		return subgraph.collectValues();
	}
	static int weightOf(SubgraphBuilder subgraph, IntMap map, CapacityMap map1) {
		return subgraph.computeWeight(map, map1);
	}
	static Bundle nodeSetOf(SubgraphBuilder subgraph) {
		return subgraph.getNodeSet();
	}
}
