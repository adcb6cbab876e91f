/*
 * Contract for a two-way cursor with a current element that moves forward, back or to either end.
 * getDegree gives the element count, and the defaults are aliases of these calls.
 */
package app.graph;

public interface PathIterator {

    public boolean hasCurrent();
    public void next();
    public void previous();
    public void rewind();
    public void seekLast();

    public Object getCurrent();

    public int getDegree();

    default boolean ok() {
        return hasCurrent();
    }

    default boolean valid() {
        return hasCurrent();
    }

    default boolean hasMore() {
        return hasCurrent();
    }

    /**
     * Same as hasCurrent: true while the cursor sits on an element, not whether another element
     * follows it.
     */
    default boolean hasNext() {
        return hasCurrent();
    }

    default void advance() {
        next();
    }

    default void step() {
        next();
    }

    default Object current() {
        return getCurrent();
    }

    default void moveNext() {
        next();
    }

    default int size() {
        return getDegree();
    }
}
