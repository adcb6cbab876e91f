package layout.ports.placement;

import app.graph.EdgeList;

/**
 * What ties a leaf (by its key) to other nodes while {@link UndirectedLayerer} decides whether and
 * where it may leave the layering: the keys it must share a layer with ({@link #addNode(Object)}),
 * those it must stand before ({@code addNode(key, false)}) or after ({@code addNode(key, true)})
 * in its layer, and whether a layer constraint of another kind marks it as a whole.
 */
final class NodeSets {
    private EdgeList linked;
    private EdgeList unmarked;
    private EdgeList marked;
    private boolean markedAll;

    /**
     * The argument is the marker of the former inner class's constructor; it is not read.
     */
    NodeSets(final Object marker) {
    }

    static void markAll(final NodeSets sets, final boolean mark) {
        sets.markedAll = mark;
    }

    static boolean isMarkedAll(final NodeSets sets) {
        return sets.markedAll;
    }

    /**
     * The keys the leaf must share a layer with, or null.
     */
    static EdgeList getLinked(final NodeSets sets) {
        return sets.linked;
    }

    /**
     * Same as {@link #getLinked}.
     */
    EdgeList nodes() {
        return linked;
    }

    /**
     * The keys the leaf must stand before in its layer, or null.
     */
    EdgeList unmarked() {
        return unmarked;
    }

    /**
     * The keys the leaf must stand after in its layer, or null.
     */
    EdgeList marked() {
        return marked;
    }

    void addNode(final Object key) {
        linked = add(linked, key);
    }

    void addNode(final Object key, final boolean after) {
        if (after) {
            marked = add(marked, key);
        } else {
            unmarked = add(unmarked, key);
        }
    }

    boolean containsUnmarked(final Object key) {
        return unmarked != null && unmarked.contains(key);
    }

    boolean containsMarked(final Object key) {
        return marked != null && marked.contains(key);
    }

    private static EdgeList add(EdgeList list, final Object key) {
        if (list == null) {
            list = new EdgeList();
        }
        list.add(key);
        return list;
    }
}
