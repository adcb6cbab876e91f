/*
 * Keeps IndexedEntry objects in a binary min-heap ordered by comparator over their keys. Each
 * entry's index field records its current slot, so callers can later remove it or change its key
 * in place. add returns the entry for that purpose. remove and the key-update methods restore
 * order by sifting up or down from entry.index, and peek reads slot 1, the smallest key.
 */
package app.graph.route;

import collections.priority.IndexedEntry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// Binary heap stored from index 1; index 0 serves as a sentinel while sifting up.
class MinHeap {

	private IndexedEntry[] nodes;
	private int size;
	private int capacity;
	private Comparator comparator;
		
	public MinHeap(int n, Comparator comparator) {
		// Holds n+2 slots: slot 0 for the sentinel, slots 1..n for entries, and one spare slot
		// that siftDown writes past the last entry.
		nodes = new IndexedEntry[n + 2];
		size = 0;
		capacity = n;
		this.comparator = comparator;
	}
	
	public List toList() {
		boolean interrupted = LayoutStage.flag;
		ArrayList result = new ArrayList();
		for(int i = 1; i <= size; i++) {
			if (interrupted) {
				break;
			}
			result.add(nodes[i].value);
		}
		return result;
	}
	
	public IndexedEntry add(Object key, Object item) {
		// When full, capacity grows by 1024 and the whole array is copied, sentinel slot included.
		if (size == capacity) {
			capacity += 1024;
			IndexedEntry[] copy = new IndexedEntry[capacity + 2];
			System.arraycopy(nodes, 0, copy, 0, nodes.length);
			nodes = copy;
		}
		size++;
		IndexedEntry entry = new IndexedEntry(key, item, size);
		siftUp(size, entry);
		return entry;
	}
	
	public void clear() {
		boolean interrupted = LayoutStage.flag;
		for(int i = nodes.length - 1; i >= 0; i--) {
			nodes[i] = null;
			if (interrupted) {
				return;
			}
		}
		size = 0;
	}
	
	void siftUp(int position, IndexedEntry entry) {
		boolean interrupted = LayoutStage.flag;
		int parent;
		IndexedEntry parentEntry;
		// The sentinel ends the climb at the root: position 1 has parent 0, and comparing entry
		// with itself is not > 0. Example: adding key 2 to heap [5] moves 5 down to slot 2, then
		// stops at slot 1.
		nodes[0] = entry;
		parent = position / 2;
		parentEntry = nodes[parent];
		while(comparator.compare(parentEntry.key, entry.key) > 0) {
			nodes[position] = parentEntry;
			parentEntry.index = position;
			position = parent;
			parent >>= 1;
			parentEntry = nodes[parent];
			if (interrupted) {
				return;
			}
		}
		nodes[position] = entry;
		entry.index = position;
	}

	void siftDown(int parent, IndexedEntry entry) {
		boolean interrupted = LayoutStage.flag;
		int child = parent << 1;
		nodes[size + 1] = nodes[size];
		while(child <= size) {
			IndexedEntry childEntry = nodes[child];
			if (interrupted) {
				return;
			}
			// child < size guarantees a right child exists; the smaller of the two children is
			// chosen.
			if (child < size && comparator.compare(nodes[child + 1].key, childEntry.key) < 0) {
				childEntry = nodes[++child];
			}
			// Stops once entry is no larger than the smaller child, so equal keys are not pushed
			// further down.
			if (comparator.compare(entry.key, childEntry.key) <= 0) {
				break;
			}
			nodes[parent] = childEntry;
			childEntry.index = parent;
			parent = child;
			child <<= 1;
		}
		nodes[parent] = entry;
		entry.index = parent;
	}

	
	public void remove(IndexedEntry entry) {
		// entry must currently be in this heap. The last entry fills entry's slot; it sifts down
		// if its key is larger than the removed key, otherwise up.
		IndexedEntry last = nodes[size];
		nodes[size] = null;
		size--;
		if (entry == last) {
			return;
		}
		if (comparator.compare(last.key, entry.key) > 0) {
			siftDown(entry.index, last);
			if (!LayoutStage.flag) {
				return;
			}
		}
		siftUp(entry.index, last);
	}

	public void decreaseKey(IndexedEntry entry, Object key) {
		entry.key = key;
		siftUp(entry.index, entry);
	}

	public void updateKey(IndexedEntry entry, Object key) {
		// The direction of the sift is chosen by comparing the new key with the old one.
		if (comparator.compare(key, entry.key) < 0) {
			decreaseKey(entry, key);
			if (!LayoutStage.flag) {
				return;
			}
		}
		increaseKey(entry, key);
	}
		
	public void increaseKey(IndexedEntry entry, Object key) {
		entry.key = key;
		siftDown(entry.index, entry);
	}
	
	public IndexedEntry peek() {
		return nodes[1];
	}
	
	public boolean isEmpty() {
		return size == 0;
	}
	
	public int getSize() {
		return size;
	}
	
}
