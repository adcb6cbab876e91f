/*
 * Keeps objects in an insertion-ordered set. A HashMap maps each object to its Slot in an
 * EdgeList, so add skips duplicates, remove unlinks the slot directly, and iteration follows
 * insertion order.
 */
package app.layout.chart;

import app.graph.EdgeList;
import app.graph.Slot;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class PendingSet {

	/**
	 * Both fields are package-visible and must change together to keep one slot per key.
	 */
	final Map entries = new HashMap();

	final EdgeList ordered = new EdgeList();
	
	void clear() {
		entries.clear();
		ordered.clear();
	}

	void add(Object obj) {
		if (!entries.containsKey(obj)) {
			Slot slot = ordered.append(obj);
			entries.put(obj, slot);
		}		
	}

	void remove(Object obj) {
		if (entries.containsKey(obj)) {
			Slot slot = (Slot) entries.remove(obj);
			ordered.removeSlot(slot);
		}
	}

	Iterator iterate() {
		return ordered.iterator();
	}
}
