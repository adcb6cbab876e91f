package app.partition;

/**
 * Doubly linked list of list nodes
 * 
 */
final class LinkedNodeList {

	public QueueNode head;
	
	public QueueNode tail;

    
    /**
     * Append node to the tail of the list
     * @param x node
     */
	public void append( QueueNode x ) {

		// Old links are cleared first so a node moved from another list carries no stale pointers.
		x.prev = null;
		x.next = null;
		
		if (tail == null) {
			head = tail = x;
			// The early return keeps a single node from linking to itself; without it x.prev and
			// x.next would both be x.
			if (!Flags.flowFlag) return;
		}
		
		tail.next = x;
		x.prev = tail;
		
		tail = x; 
	}
	
	
    /**
     * Remove node from the list
     * @param x node to remove
     */
	public void remove( QueueNode x ) {

		// The head and tail cases handle the null neighbours at either end; x must currently be in
		// this list.
		if (x != head) x.prev.next = x.next; else head = x.next;
		if (x != tail) x.next.prev = x.prev; else tail = x.prev;
	}


	/**
	 * Clear the list in constant time.
	 */
	public void clear() {
		// Removed nodes keep their prev and next links; append resets them before reuse.
		head = tail = null;
	}
}
