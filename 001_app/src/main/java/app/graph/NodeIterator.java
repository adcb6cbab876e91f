/*
 * Cursor over nodes with wrapping moves, where node() is an alias of getFirst.
 */
package app.graph;

public interface NodeIterator extends PathIterator {
    public Node getFirst();
    public void advanceWrap();
    public void previousWrap();

    default Node node() {
        return getFirst();
    }
}
