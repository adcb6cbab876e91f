package app.graph;

import java.util.AbstractSequentialList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * A doubly linked list of {@link Slot}s. Walking forward from the first slot follows the prev
 * links, as the cursors and iterators of this package do; the next links lead back to the first
 * slot.
 */
public class EdgeList extends AbstractSequentialList {
    Slot first;
    Slot last;
    int size;
    /**
     * Counts structural changes; the iterators fail fast when it moves under them.
     */
    int modCount;

    public EdgeList() {
    }

    /**
     * Appends the elements the cursor yields from its current position on.
     */
    public EdgeList(PathIterator cursor) {
        appendAll(cursor);
    }

    /**
     * Appends the elements the cursor yields for which the filter answers true.
     */
    public EdgeList(PathIterator cursor, Attributes filter) {
        for (; cursor.hasCurrent(); cursor.next()) {
            Object o = cursor.getCurrent();
            if (filter.getBool(o))
                append(o);
        }
    }

    public EdgeList(Iterator it) {
        while (it.hasNext())
            append(it.next());
    }

    public EdgeList(Object[] elements) {
        for (int i = 0; i < elements.length; i++)
            append(elements[i]);
    }

    // adding

    public Slot append(Object o) {
        Slot s = new Slot(o);
        s.next = last;
        s.prev = null;
        if (last != null)
            last.prev = s;
        else
            first = s;
        last = s;
        size++;
        modCount++;
        return s;
    }

    /**
     * Links a slot taken out of a list before (its value kept) at the end of this list.
     */
    public Slot append(Slot s) {
        s.next = last;
        s.prev = null;
        if (last != null)
            last.prev = s;
        else
            first = s;
        last = s;
        size++;
        modCount++;
        return s;
    }

    /**
     * Appends the elements the cursor yields from its current position on.
     */
    public void appendAll(PathIterator cursor) {
        for (; cursor.hasCurrent(); cursor.next())
            append(cursor.getCurrent());
    }

    public Slot prepend(Object o) {
        return prepend(new Slot(o));
    }

    /**
     * Links a slot taken out of a list before (its value kept) at the front of this list.
     */
    public Slot prepend(Slot s) {
        s.prev = first;
        s.next = null;
        if (first != null)
            first.next = s;
        else
            last = s;
        first = s;
        size++;
        modCount++;
        return s;
    }

    public boolean add(Object o) {
        append(o);
        return true;
    }

    public void addLast(Object o) {
        append(o);
    }

    public void addFirst(Object o) {
        prepend(o);
    }

    public void push(Object o) {
        prepend(o);
    }

    /**
     * Inserts the value in front of the given slot; a null slot appends.
     */
    public Slot insertBefore(Object o, Slot ref) {
        if (ref == null)
            return append(o);
        if (ref == first)
            return prepend(o);
        Slot s = new Slot(o);
        Slot before = ref.next;
        s.next = before;
        s.prev = ref;
        before.prev = s;
        ref.next = s;
        size++;
        modCount++;
        return s;
    }

    /**
     * Inserts the value behind the given slot; a null slot prepends.
     */
    public Slot insertAfter(Object o, Slot ref) {
        if (ref == null)
            return prepend(o);
        if (ref == last)
            return append(o);
        Slot s = new Slot(o);
        Slot after = ref.prev;
        s.prev = after;
        s.next = ref;
        after.next = s;
        ref.prev = s;
        size++;
        modCount++;
        return s;
    }

    /**
     * Same as {@link #insertBefore(Object, Slot)}.
     */
    public Slot insert(Object o, Slot ref) {
        return insertBefore(o, ref);
    }

    // removing

    /**
     * Unlinks the slot and returns its value; the slot keeps its own links.
     */
    /**
     * Same as {@link #removeSlot(Slot)}.
     */
    public Object remove(Slot s) {
        return removeSlot(s);
    }

    public Object removeSlot(Slot s) {
        if (s.next != null)
            s.next.prev = s.prev;
        else
            first = s.prev;
        if (s.prev != null)
            s.prev.next = s.next;
        else
            last = s.next;
        size--;
        modCount++;
        return s.value;
    }

    public Object pop() {
        return removeFirst();
    }

    public Object removeFirst() {
        if (first == null)
            throw new java.util.NoSuchElementException();
        return removeSlot(first);
    }

    public Object removeLast() {
        if (last == null)
            throw new java.util.NoSuchElementException();
        return removeSlot(last);
    }

    public Object pollLast() {
        return last == null ? null : removeSlot(last);
    }

    public void clear() {
        first = last = null;
        size = 0;
        modCount++;
    }

    // reading

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public Slot succ(Slot s) {
        return s.prev;
    }

    public Object elementAt(Slot s) {
        return s.value;
    }

    public Slot firstSlot() {
        return first;
    }

    public Slot lastSlot() {
        return last;
    }

    public Object first() {
        return first == null ? null : first.value;
    }

    public Object last() {
        return last == null ? null : last.value;
    }

    public Object getFirst() {
        if (first == null)
            throw new java.util.NoSuchElementException();
        return first.value;
    }

    public Object getLast() {
        if (last == null)
            throw new java.util.NoSuchElementException();
        return last.value;
    }

    public Object pollFirst() {
        return first == null ? null : removeSlot(first);
    }

    public Object peekLast() {
        return last();
    }

    public Object peekFirst() {
        return first();
    }

    public Object peek() {
        return first();
    }

    public Object getTail() {
        return last();
    }

    /**
     * Replaces the value of the first slot.
     */
    public void setFirst(Object o) {
        first.value = o;
    }

    /**
     * Replaces the value of the last slot.
     */
    public void setLast(Object o) {
        last.value = o;
    }

    /**
     * The slot holding the value, compared with equals, or null.
     */
    public Slot findSlot(Object o) {
        for (Slot s = first; s != null; s = s.prev)
            if (o == null ? s.value == null : o.equals(s.value))
                return s;
        return null;
    }

    public boolean contains(Object o) {
        return findSlot(o) != null;
    }

    public boolean remove(Object o) {
        Slot s = findSlot(o);
        if (s == null)
            return false;
        removeSlot(s);
        return true;
    }

    /**
     * Removes the cursor's current element; the cursor stays on it, so its next step goes on to
     * the element that followed it.
     */
    public Object removeCursor(PathIterator cursor) {
        return removeSlot(((SlotCursor) cursor).node);
    }

    /**
     * Same as {@link #removeCursor(PathIterator)}.
     */
    public Object remove(PathIterator cursor) {
        return removeCursor(cursor);
    }

    public PathIterator newCursor() {
        return cursor();
    }

    public PathIterator listCursor() {
        return cursor();
    }

    /**
     * The first element, or null when the list is empty.
     */
    public Object getHead() {
        return first();
    }

    /**
     * Links a slot taken out before at the end (same as {@link #append(Slot)}).
     */
    public Slot appendSlot(Slot s) {
        return append(s);
    }

    /**
     * Takes the slot out (same as {@link #removeSlot}); the slot keeps its value.
     */
    public Object unlink(Slot s) {
        return removeSlot(s);
    }

    public Slot head() {
        return first;
    }

    public Object valueOf(Slot s) {
        return s.value;
    }

    public PathIterator pathIterator() {
        return cursor();
    }

    /**
     * The slot in front of the given one, or null at the start.
     */
    public Slot previousOf(Slot s) {
        return s.next;
    }

    /**
     * Same as {@link #findSlot}.
     */
    public Slot slotOf(Object o) {
        return findSlot(o);
    }

    /**
     * The slot behind the given one, or null at the end.
     */
    public Slot nextOf(Slot s) {
        return s.prev;
    }

    /**
     * The slot behind the given one, the first slot behind the last: the list read as a ring.
     */
    public Slot slotAfter(Slot s) {
        return s.prev != null ? s.prev : first;
    }

    /**
     * The slot in front of the given one, the last slot in front of the first: the list read as a ring.
     */
    public Slot slotBefore(Slot s) {
        return s.next != null ? s.next : last;
    }

    public PathIterator cursor() {
        return new SlotCursor(this);
    }

    /**
     * A cursor standing on the element at the index.
     */
    public PathIterator cursorAt(int index) {
        SlotCursor c = new SlotCursor(this);
        for (int i = 0; i < index; i++)
            c.next();
        return c;
    }

    public ListIterator listIterator(int index) {
        if (index < 0 || index > size)
            throw new IndexOutOfBoundsException("Index: " + index);
        Slot s = first;
        for (int i = 0; i < index; i++)
            s = s.prev;
        return new NodeListIterator(this, index, s);
    }

    public Iterator iterator() {
        return new SlotIterator(this, first);
    }

    /**
     * Sorts the values in place with the comparator, or by their natural order when it is null.
     */
    public void sort(Comparator c) {
        Object[] values = toArray();
        java.util.Arrays.sort(values, c);
        int i = 0;
        for (Slot s = first; s != null; s = s.prev)
            s.value = values[i++];
        modCount++;
    }

    /**
     * Moves all elements of the other list to the end of this one, leaving the other empty.
     */
    public void splice(EdgeList other) {
        if (other == this || other.first == null)
            return;
        if (last == null)
            first = other.first;
        else {
            last.prev = other.first;
            other.first.next = last;
        }
        last = other.last;
        size += other.size;
        modCount++;
        other.clear();
    }

    public void reverse() {
        for (Slot s = first; s != null; ) {
            Slot forward = s.prev;
            s.prev = s.next;
            s.next = forward;
            s = forward;
        }
        Slot f = first;
        first = last;
        last = f;
        modCount++;
    }
}
