/*
 * Adapts the node cursor of the search's root graph to java.util.Iterator, returning graph nodes
 * in cursor order; removal is refused.
 */
package matching.search;

import java.util.Iterator;

import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Iterates over the nodes of the root graph of a tree search.
 */
class TreeNodeIterator implements Iterator {
	NodeIterator walker = null;
	private final TreeSearch search;

		TreeNodeIterator(TreeSearch search) {
			this.search = search;
			// The root is read here at construction, so the search must already be attached to a
			// graph.
			this.walker = search.root.nodeIterator();
		}

		public boolean hasNext() {
			return walker.hasCurrent();
		}

		public Object next() {
			Node node = walker.getFirst();
			
			walker.advance();
			return node;
		}

		public void remove() {
			throw new UnsupportedOperationException(
				"You cannot remove an element from a tree ordering!"
			);
		}
	}
