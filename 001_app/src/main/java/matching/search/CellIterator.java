package matching.search;

import java.util.Iterator;

/**
 * Iterates over the elements of an edge link ring.
 */
class CellIterator implements Iterator {
	EdgeLink previous	= null;
	EdgeLink current	= null;
	private final EdgeLinkRing outer;

		CellIterator(EdgeLinkRing outer) {
			this.outer = outer;
			previous = null;
			// The walk starts at the inner link with no previous link.
			current = EdgeLinkRing.innerLink (outer);
		}
/*
 *  There is a next element until the back link of the ring is reached.
 */
		public boolean hasNext() {
			// otherLink(previous) yields the neighbour not just come from, so the walk never turns
			// back.
			return current.otherLink (previous) != EdgeLinkRing.backLink (outer);
		}
/*
 *  Steps to the link on the other side of the previous one.
 */
		public Object next() {
			EdgeLink temp = current;
			
			current = current.otherLink (previous);
			previous = temp;
			return current.getElement();
		}
/*
 *  Steps back and unlinks the element returned last.
 */
		public void remove() {
			// The iterator steps back one link, then unlinks the link returned last; this is valid
			// once per next.
			EdgeLink n = previous;

			previous = previous.otherLink (current);
			current = n;
			
			current.otherLink (previous).unlinkAll();
		}
	}
