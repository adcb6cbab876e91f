/*
 * Value key pairing a port key with a node, so point maps match freshly built keys by their
 * contents.
 */
package app.layout2.routing;

import app.graph.Node;

/**
 * Key consisting of an edge key and its connected node.
 */
class EdgePointKey {
    private final Object key;

    private final Node edge;

    EdgePointKey(Object key, Node edge) {
        this.key = key;
        this.edge = edge;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final EdgePointKey image = (EdgePointKey) o;

        return (this.key.equals(image.key) && this.edge.equals(image.edge));
    }

    public int hashCode() {
        // Neither field may be null, because hashing and this side of equals both dereference
        // them.
        return (31 * this.key.hashCode()) + this.edge.hashCode();
    }
}
