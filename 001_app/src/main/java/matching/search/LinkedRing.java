package matching.search;

import java.util.Iterator;

/**
 *  A doubly linked ring of blossoms with a sentinel head node.
 */
class LinkedRing {
	/**
	 * The sentinel holds no blossom. prev runs towards the first element and next towards the
	 * last.
	 */
	RingNode head = new RingNode (null, null, null);

		LinkedRing() {
			head.setPrev (head);
			head.setNext (head);
		}
/*
 *  A ring is empty if the head node links to itself.
 */ 
		boolean isEmpty() {
			try {
                // Only prev is checked; prev and next of the head are kept pointing at the head
                // together.
                return head.getPrev() == head;
			}
			catch(RuntimeException exc) {
				throw exc;
			}
		}

		/**
		 *  Returns an iterator over the blossoms of the ring.
		 */
		public Iterator iterator() {
			return new LinkIterator (this);
		}
/*
 *  Inserts a blossom in front of the last node.
 */
		RingNode findForward (Blossom face) {
			return head.next.insertBefore (face);
		}
/*
 *  Inserts a link after the last node.
 */
		void appendLink (RingNode link) {
			head.next.insertAfter (link);
		}
/*
 *  Inserts a blossom in front of the head node.
 */
		RingNode findBackward (Blossom face) {
			return head.insertBefore (face);
		}
/*
 *  Inserts a link after the head node.
 */
		void insertAtHead (RingNode link) {
			head.insertAfter (link);
		}
/*
 *  Joins the given ring at the last node.
 */
		void appendRing (LinkedRing extension) {
			last().swapWith (extension);
		}
/*
 *  Joins the given ring at the head node.
 */
		void prependRing (LinkedRing extension) {
			head.swapWith (extension);
		}
/*
 *  Reverses the given ring and appends it.
 */
		void appendNormalized (LinkedRing extension) {
			// The extension is reversed in place before it is spliced in.
			extension.reverse();
			appendRing (extension);
		}
/*
 *  Reverses the given ring and prepends it.
 */
		void prependNormalized (LinkedRing extension) {
			extension.reverse();
			prependRing (extension);
		}

		RingNode first() {
			return head.prev;
		}

		RingNode last() {
			return head.next;
		}
/*
 *  Removes the first node and returns its blossom.
 */
		Blossom removeFirst() {
			// Unlike peekFirst, an empty ring throws here instead of yielding null.
			RingNode node = head.prev;
			
			if (node != head) {
				Blossom face = node.getFace();
				
				node.unlink();
				return face;
			}
			throw new RuntimeException ("List is empty! Cannot remove any elements!");
		}
/*
 *  Removes the last node and returns its blossom.
 */
		Blossom removeLast() {
			RingNode node = head.next;
			
			if (node != head) {
				Blossom face = node.getFace();
				
				node.unlink();
				return face;
			}
			throw new RuntimeException ("List is empty! Cannot remove any elements!");
		}
/*
 *  Returns the blossom of the first node; null if the ring is empty.
 */
		Blossom peekFirst() {
			return head.prev.getFace();
		}
/*
 *  Returns the blossom of the last node; null if the ring is empty.
 */
		Blossom peekLast() {
			return head.next.getFace();
		}
/*
 *  Reverses the direction of the ring.
 */  
		void reverse() {
			RingNode node = head;

			// Every node, head included, swaps prev and next. After the swap getNext is the old
			// prev, so the loop visits each node once. An empty ring only swaps the head with
			// itself.
			do {
				RingNode tempNode = node.getPrev();

				node.setPrev (node.getNext());
				node.setNext (tempNode);
				node = node.getNext();
			} while (node != head);
		}

		public String toString() {
			String buffer = "[";

			for(Iterator i=iterator(); i.hasNext(); ) {
				try {
					if(Solver.enabled) {
						return buffer;
					}
					// A reference comparison suffices, since after any += the buffer is a new
					// String and no longer the literal.
					if(buffer != "[") {
						buffer += ", ";
					}
				}
				catch(RuntimeException exc) {
					throw exc;
				}
				buffer += "(" + i.next().toString() + ")";
				if(Solver.enabled) {
					break;
				}
			}
			return buffer + "]";
		}
	}
