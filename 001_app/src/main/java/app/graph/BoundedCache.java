package app.graph;

/**
 * This class can be used as a simple queue
 * of bounded capacity. You can add elements
 * to it at any time; however, if the number
 * of elements in the queue has exceeded the
 * set capacity, surplus elements are
 * automatically removed.
 * <p/>
 * In addition to adding elements, you can
 * reset the queue, or iterate over its elements
 * one at a time.
 */
public class BoundedCache {
    // backed by an EdgeList of Slots
    private EdgeList entries;
    /**
     * tail marks the current position and head the fixed end slot appended by reset(); entries
     * always keeps that one extra slot.
     */
    private Slot tail, head;
    /**
     * Unbounded until setCapacity is called.
     */
    private int capacity = Integer.MAX_VALUE;

    public BoundedCache() {
        entries = new EdgeList();
        reset();
    }

    /**
     * Shrinking trims at once; zero or a negative value empties the cache.
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
        trimTo(capacity);
    }

    public int getCapacity() {
        return capacity;
    }

    /***
     * Removes every entry in front of the current
     * position, then inserts the value before the
     * current position and steps back onto it.
     */
    public void add(Command val) {
        // Drops every slot before the current position first, so adding after stepping back
        // discards the forward history.
        Slot q = entries.firstSlot();
        while (q != tail) {
            entries.removeSlot(q);
            q = q.getPrev();
        }
        // The new value goes just before tail, and tail moves onto it.
        entries.insertBefore(val, tail);
        tail = tail.getNext();
        trimTo(capacity);
    }

    public boolean canAdvance() {
        // True while the current position has not reached the end slot.
        return tail != head;
    }

    public void remove(Command val) {
        // drop entries from the front until the value or the head is reached
        Slot q = entries.firstSlot();
        // Stops at val or at head; if the current position itself is removed the whole cache is
        // reset.
        while (q != head && q.getValue() != val) {
            entries.removeSlot(q);
            if (q == tail) {
                reset();
                return;
            }
            q = q.getPrev();
        }
    }

    // reset
    // ------------------------------------
    public void reset() {
        entries.clear();
        // Keeps the current value as the sole entry of the end slot across a reset.
        Object value = tail != null ? tail.getValue() : null;
        head = tail = entries.append(value);
    }


    // traversal
    public Command takeNext() {
        if (!canAdvance())
            return null;
        Object val = tail.getValue();
        tail = tail.getPrev();
        return (Command) val;
    }


    // walk
    public boolean hasMore() {
        // Another element exists only while the current slot has a predecessor.
        return tail.getNext() != null;
    }

    public Command nextElement() {
        if (!hasMore())
            return null;
        tail = tail.getNext();
        return (Command) tail.getValue();
    }

    public Object currentValue() {
        return tail.getValue();
    }

    public boolean isCurrent(Object value) {
        return tail.getValue() == value;
    }

    // internals
    private void trimTo(int nEntries) {
        // The size-1 comparisons below exclude the end slot from the count.
        if (nEntries <= 0)
            reset();
        else {
            Slot p;
            // first trim items beyond the head
            while (entries.size() - 1 > nEntries) {
                // When the slot before the last is the current one, dropping it empties the
                // history and leaves the position on head.
                if (entries.lastSlot().getNext() == tail) {
                    // trimming entire cache
                    p = entries.lastSlot().getNext();
                    Object val = entries.removeSlot(p);
                    head.setValue(val);
                    tail = head;
                    break;
                }
                // trim off entry behind head
                p = entries.lastSlot();
                p = p.getNext();
                Object val = entries.removeSlot(p);
                head.setValue(val);
            }

            // now trim items in front of the tail
            while (entries.size() - 1 > nEntries) {
                p = entries.firstSlot();
                if (p == tail) {
                    reset();
                    break;
                }
                entries.removeSlot(p);
            }
        }
    }
}
