/*
 * Forward-only iterator over an EdgeList's slots that follows prev links. It throws
 * ConcurrentModificationException once the list's modCount differs from the value it captured, and
 * it resyncs only after its own removals.
 */
package app.graph;

final class SlotIterator implements java.util.Iterator {
    private Slot next;
    private final EdgeList list;
    private int expectedModCount;

    SlotIterator(final EdgeList l,Slot n) {
        next = n;
        list = l;
        expectedModCount = l.modCount;
    }

    final private void checkForComodification() {
        if (expectedModCount != list.modCount)
            throw new java.util.ConcurrentModificationException();
    }

    public final boolean hasNext() {
        checkForComodification();
        return (next != null);
    }

    // removes the slot just behind the cursor, or the last slot once the cursor ran off the end
    public final void remove() {
        checkForComodification();
        if (next == null)
        {
            if (list.last != null) 
            {	
                list.removeSlot(list.last);
                expectedModCount = list.modCount;
                return;
            }
            throw new java.lang.IllegalStateException();
        }
        // next.next is the slot just behind the cursor, the last one returned by next. Before any
        // call to next, the cursor is still on first, has none, and removal throws
        // IllegalStateException.
        if (next.next != null)
        {
            list.removeSlot(next.next);
            expectedModCount = list.modCount;
            return;
        }
        throw new java.lang.IllegalStateException();
    }

    /**
     * For list A,B, the first call returns A and moves the cursor to B, and the second returns B
     * and leaves the cursor null.
     */
    public final Object next() {
        checkForComodification();
        Object value;
        if (next != null) {
            value = next.getValue();
            next = next.getPrev();
        } 
        else
            throw new java.util.NoSuchElementException();

        return value;
    }
}
