package mirira;

import app.graph.Node;

/**
 * A node as an entry of a layout's candidate list; {@link ProximityComparator} orders the entries
 * by their nodes' distances from a point. Written from that caller.
 */
class LayoutEntry {
    private final Node node;

    LayoutEntry(Node node) {
        this.node = node;
    }

    static Node nodeOf(LayoutEntry entry) {
        return entry.node;
    }
}
