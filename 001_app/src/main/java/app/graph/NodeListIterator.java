/*
 * List iterator over an EdgeList's slots that keeps the slot to return next, a running index and
 * the last returned slot. Moving forward follows each slot's prev link and moving back follows its
 * next link, matching Slot.succ and pred. Every call first compares the list's modCount with the
 * value captured at creation or after this iterator's own add or remove. A change made any other
 * way raises ConcurrentModificationException.
 */
package app.graph;

final class NodeListIterator implements java.util.ListIterator {
    final EdgeList list;
    private int index;
    private int expectedModCount;
    /**
     * The slot handed out by the last next or previous. add and remove clear it, so set and remove
     * need a fresh move first.
     */
    private Slot lastReturned;
    /**
     * Null means the cursor has run past the last slot.
     */
    private Slot next;

    NodeListIterator(final EdgeList list,int index,Slot next)
    { 
        this.list = list;
        this.index = index; 
        this.next = next;
        expectedModCount = list.modCount;
    }

    final private void checkForComodification() {
        if (expectedModCount != list.modCount)
            throw new java.util.ConcurrentModificationException();
    }

    /**
     * Only replaces the value inside the slot, so modCount and the cursor stay as they are.
     */
    public void set(final Object o)
    {
        checkForComodification();
        if (lastReturned == null)
            throw new java.lang.IllegalStateException();

        lastReturned.setValue(o);
    }

    /**
     * With no cursor slot, o goes through list.add; otherwise it goes through insertBefore with
     * the cursor slot. Resyncing expectedModCount keeps this iterator usable after its own change.
     */
    public void add(final Object o)
    {
        checkForComodification();
        if (next == null)
            list.add(o);
        else
            list.insertBefore(o,next);
        expectedModCount = list.modCount;
        ++index;
        lastReturned = null;
    }

    public void remove()
    {
        checkForComodification();
        if (lastReturned == null)
            throw new java.lang.IllegalStateException();

        // After next(), lastReturned.prev is the cursor, so removing it moves index down one.
        // After previous(), index is left as is and the cursor moves past the removed slot.
        if (lastReturned.prev == next) --index;
        if (next == lastReturned) next = lastReturned.prev;

        list.removeSlot(lastReturned);
        lastReturned = null;
        expectedModCount = list.modCount;
    }

    public int previousIndex()
    {
        checkForComodification();
        return index-1;
    }

    /**
     * Past the end, this returns list.last; otherwise it returns the slot behind the cursor,
     * reached through next.next. Either way the cursor lands on the returned slot, so the next
     * call to next gives the same value. For list A,B after two calls to next (index 2, next
     * null), this returns B and sets index to 1.
     */
    public Object previous()
    {
        checkForComodification();
        if (next == null)
        {
            next = list.last;
            if (next != null)
            {
                lastReturned = next;
                --index;
                return next.value;
            }
        }
        else if (next.next != null)
        {
            next = next.next;
            lastReturned = next;
            --index;
            return next.value;
        }
        throw new java.util.NoSuchElementException();
    }

    public int nextIndex()
    {
        checkForComodification();
        return index;
    }

    /**
     * Returns the cursor slot's value and steps along prev. For list A,B with index 0, this
     * returns A, sets index to 1 and leaves next on B.
     */
    public Object next()
    {
        checkForComodification();
        Object value = null;
        if (next != null) {
            value = next.getValue();
            lastReturned = next;
            ++index;
            next = next.getPrev();
        }
        else
            throw new java.util.NoSuchElementException();

        return value;
    }

    /**
     * Mirrors previous: past the end, any last slot counts; otherwise it needs a slot behind the
     * cursor.
     */
    public boolean hasPrevious()
    {
        checkForComodification();
        if (next == null)
            return list.last != null;

        return (next.next != null);
    }

    public boolean hasNext()
    {
        checkForComodification();
        return (next != null);
    }
}
