/*
 * Adapts a graph node's arc cursor to java.util.Iterator, yielding arcs in the order the cursor
 * walks them; removal is refused.
 */
package matching.search;

import java.util.Iterator;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;

/**
 * Iterates over the arcs of a node.
 */
class NodeEdgeIterator implements Iterator {
	ArcIterator walker = null;
	private final Node node;
	private final TreeSearch search;

		NodeEdgeIterator(TreeSearch search, Node start) {
			this.search = search;
			this.node = start;
			this.walker = node.newLinkedCursor();
		}

		public boolean hasNext() {
			return walker.hasCurrent();
		}

		/**
		 * Reads the arc under the cursor before advancing, so each call returns the current arc
		 * and moves past it.
		 */
		public Object next() {
			Arc link = walker.getNode();
			
			walker.advance();
			return link;
		}

		public void remove() {
			throw new UnsupportedOperationException(
				"You cannot remove an element from a tree ordering!");
		}
	}
