/*
 * Mutable record of an arc, a marked flag and an edge segment. Fields start null or false until
 * their package-private setters are called.
 */
package app.layout3;

import app.graph.Arc;

public class ChainState {

    private Arc node;
    private boolean marked;
    private EdgeSegment edge;

    void setNode(Arc e) {
        node = e;
    }

    Arc getNode() {
        return node;
    }

    boolean isMarked() {
        return marked;
    }

    void setMarked(boolean marked) {
        this.marked = marked;
    }

    EdgeSegment getEdge() {
        return edge;
    }

    void setEdge(EdgeSegment edge) {
        this.edge = edge;
    }
}
