/*
 * Bundles an edge and a node, fixed at construction, with a mutable index that is read and written
 * through the static accessors.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;

/**
 * Holder for an edge, a node and an index.
 */
class PathCursor {

    private final Arc edge;
    private final Node node;
    private int index;

    private PathCursor(Arc edge, Node node) {
        this.edge = edge;
        this.node = node;
    }

    static Node nodeOf(PathCursor cursor) {
        return cursor.node;
    }

    static Arc edgeOf(PathCursor cursor) {
        return cursor.edge;
    }

    static int indexOf(PathCursor cursor) {
        return cursor.index;
    }

    /**
     * Returns the value it stores, so a caller can assign and use the index in one expression.
     */
    static int setIndex(PathCursor cursor, int index) {
        cursor.index = index;
        return index;
    }
}
