package app.config;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Iterates the values of a SkipList from the given sentinel on, smallest key first. */
class NodeBox implements Iterator {
	private final SkipList list;
	private TreeNode next;

	NodeBox(SkipList list, TreeNode start) {
		this.list = list;
		this.next = list.nextData(start);
	}

	public boolean hasNext() {
		return next != null;
	}

	public Object next() {
		if (next == null)
			throw new NoSuchElementException();
		Object value = next.getValue();
		next = list.nextData(next);
		return value;
	}
}
