package app.layout.chart;

import app.graph.EdgeList;
import app.graph.Slot;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class NodeQueue {
	/**
	 * Maps keys to their slots
	 */
	final Map nodeToEntry = new HashMap();

	/**
	 * The queued keys in insertion order.
	 */
	final EdgeList order = new EdgeList();

	/**
	 * Clears the contents of this queue.
	 */
	void clear() {
		nodeToEntry.clear();
		order.clear();
	}

	/**
	 * Inserts the given key in this queue unless it is already present.
	 */
	void add(Object key) {
		// Duplicates are ignored, so a re-added key keeps its original place in order.
		if (!nodeToEntry.containsKey(key)) {
			Slot q = order.append(key);

			nodeToEntry.put(key, q);
		}
	}

	/**
	 * Removes the given key from this queue.
	 */
	void remove(Object key) {
		// Removing an absent key does nothing.
		if (nodeToEntry.containsKey(key)) {
			Slot q = (Slot) nodeToEntry.remove(key);
			order.removeSlot(q);
		}
	}

	/**
	 * Returns an iterator for the elements in order.
	 */
	Iterator iterator() {
		return order.iterator();
	}

	/**
	 * Returns the number of elements.
	 */
	int size() {
		// Counted from the map, which holds exactly one entry per queued key.
		return nodeToEntry.size();
	}
}
