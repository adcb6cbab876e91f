package layout.ports.placement;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-only iterator over the items of a {@link Rows} list.
 */
final class ReadOnlyIterator implements Iterator {

    private final Rows source;
    private int index;

    /**
     * Builds an iterator for non-mutating traversal.
     *
     * @param source rows to traverse
     */
    ReadOnlyIterator(Rows source) {
        this.source = source;
        this.index = 0;
    }

    public boolean hasNext() {
        try {
            // Size is read on every call, so rows appended during iteration are still visited.
            return index < source.size();
        } catch (NoSuchElementException ex) {
            throw ex;
        }
    }

    public Object next() {
        try {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
        } catch (NoSuchElementException ex) {
            throw ex;
        }
        // Returns the item held by each row, not the row itself. The index advances only after the
        // row is fetched.
        return source.get(index++);
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
