package matching.search;

import java.util.Iterator;

/**
 * Iterates over the blossoms of a linked ring.
 */
class LinkIterator implements Iterator {
	RingNode cursor = null;
	private final LinkedRing ring;

		LinkIterator(LinkedRing ring) {
			this.ring = ring;
			// The walk starts at the sentinel and follows prev, the same order as first to last.
			this.cursor = ring.head;
		}
/*
 *  There is a next element until the head node is reached again.
 */
		public boolean hasNext() {
			return cursor.prev != ring.head;
		}

		public Object next() {
			cursor = cursor.prev;
			return cursor.getFace();
		}
/*
 *  Unlinks the node returned last.
 */
		public void remove() {
			// next is saved before unlinking, so the following next lands on the node beyond the
			// removed one.
			RingNode n = cursor.next;
			
			cursor.unlink();
			cursor = n;
		}
	}
