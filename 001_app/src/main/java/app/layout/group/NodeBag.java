package app.layout.group;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * 
 * Holds a group of nodes together with the value they share.
 *
 */
class NodeBag {

	private final Object value;
	private final Bundle nodes;

	/**
	 * Creates a new NodeBag, initialized with an empty bundle.
	 * 
	 * @param value
	 * 			The value shared by the grouped nodes
	 */
	NodeBag(Object value) {
		// The value is fixed at construction; only the node set grows.
		this.value = value;	
		nodes = new Bundle();
	}
	
	/**
	 * Creates a new NodeBag containing the given node, associated with the
	 * given value. 
	 * 
	 * @see #NodeBag(Object)
	 * 
	 * @param value
	 * 			The value shared by the grouped nodes
	 * @param init
	 * 			A node contained in the bag
	 */
	NodeBag(Object value, Node init) {
		// Delegates so the bundle exists before the first node is added.
		this(value);
		addNode(init);
	}

	/**
	 * Returns the value contained in this bag.
	 * 
	 * @return Object
	 * 			Value used to group the nodes
	 */
	Object getValue() {
		return value;
	}
	
	/**
	 * Adds a node to this bag.
	 * 
	 * @param node
	 * 			The node to be added
	 */
	void addNode(Node node) {
		// Nodes are not checked for duplicates here; adding the same node twice is left to Bundle.
		nodes.add(node);
	}
	
	/**
	 * Returns a Node iterator over this bag.
	 * 
	 * @see Bundle#newCursor()
	 * 
	 * @return NodeIterator
	 * 			Iterator over the nodes of this bag
	 */
	NodeIterator nodeIterator() {
		return nodes.newCursor();
	}
	
	/**
	 * Returns the size of the current bag.
	 * 
	 * @return int
	 * 			How many nodes are contained in this bag
	 */
	int size() {
		return nodes.size();		
	}

}
