/*
 * Iterator over exactly one value: hasNext is true until the first next call, later next calls
 * throw NoSuchElementException, and remove is never supported.
 */
package app.overlay;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that returns a single value once.
 */
class SingleValueIterator implements Iterator {

    private boolean hasMore;
    private final Object value;

    /**
     * Creates a new SingleValueIterator instance.
     */
    public SingleValueIterator(Object value) {
        super();
        this.value = value;
        this.hasMore = true;
    }

    public boolean hasNext() {
        return this.hasMore;
    }

    public Object next() {
        // The catch rethrows the same exception unchanged, so a second call just fails with
        // NoSuchElementException and the flag stays false.
        try {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
        } catch (NoSuchElementException e) {
            throw e;
        }
        this.hasMore = false;
        return this.value;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
