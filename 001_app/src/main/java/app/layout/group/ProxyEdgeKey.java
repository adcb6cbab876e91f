/*
 * Value key that identifies one end of an edge by its node and a value. When direction is forced,
 * the key also records whether the node is the arc's source. The arc itself is not kept, so
 * distinct arcs with the same node, an equal value and the same side give equal keys.
 */
package app.layout.group;

import app.graph.Arc;
import app.graph.Node;

class ProxyEdgeKey {
    private final Node node;
    private final Object value;
    private final boolean directed;
    private final boolean sourceIsNode;

    ProxyEdgeKey(Node node, Arc arc, Object value, boolean forceDirected) {
        this.node   = node;
        this.value  = value;
        this.directed = forceDirected;
        // For undirected keys this stays false, so source ends and target ends compare as equal.
        this.sourceIsNode = forceDirected && arc.source() == node;
    }

    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || this.getClass() != o.getClass()) { return false; }
        else {
            ProxyEdgeKey key = (ProxyEdgeKey) o;
            if (this.directed != key.directed) return false;
            if (sourceIsNode != key.sourceIsNode) return false;
            if (!node.equals(key.node)) return false;
            if (!value.equals(key.value)) return false;
        }
        return true;
    }

    /**
     * Mixes the same four fields that equals checks, so equal keys get equal hashes.
     */
    public int hashCode() {
        int n   = this.node.hashCode();
        n       = n * 31 + (value != null ? value.hashCode() : 0);
        n       = n * 31 + (this.directed ? 1 : 0);
        n       = n * 31 + (this.sourceIsNode ? 1 : 0);
        return n;
    }
}
