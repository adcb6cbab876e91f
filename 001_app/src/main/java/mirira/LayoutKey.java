/*
 * Value key built from an object plus an optional node and matching. equals and hashCode use the
 * same three fields, so equal keys hash alike in hashed collections.
 */
package mirira;

import app.graph.Node;
import app.layout.graph.NodeEdgeMatching;

class LayoutKey {
    private final Object base;
    private final Node node;
    private final NodeEdgeMatching anchor;

    /**
     * base must be non-null, because equals and hashCode call it directly. node and anchor may be
     * null.
     */
    LayoutKey(Object encoded, Node n, NodeEdgeMatching eu) {
        base = encoded;
        node = n;
        anchor = eu;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Requires the exact same class, so a subclass instance never equals a LayoutKey.
        if (o == null || getClass() != o.getClass())
            return false;
        LayoutKey entry = (LayoutKey) o;
        if (!base.equals(entry.base))
            return false;
        if (node != null ? !node.equals(entry.node) : entry.node != null)
            return false;
        if (anchor != null ? !anchor.equals(entry.anchor) : entry.anchor != null)
            return false;
        return true;
    }

    public int hashCode() {
        // Combines field hashes with multiplier 31, with 0 standing in for a null field.
        int result = base.hashCode();
        result = 31 * result + (node != null ? node.hashCode() : 0);
        result = 31 * result + (anchor != null ? anchor.hashCode() : 0);
        return result;
    }
}
