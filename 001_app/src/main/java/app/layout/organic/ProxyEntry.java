package app.layout.organic;

import app.geom.Rect;
import app.geom.SweepHandler;
import app.graph.Node;
import app.layout2.NodeLayout;

/**
 * A box the edge length stage sweeps over: a node's own box (an anchor) or the box of a node's
 * neighbourhood.
 */
class ProxyEntry implements SweepHandler {
    private final Node node;
    private final NodeLayout box;
    private final boolean anchor;

    ProxyEntry(Node node, NodeLayout box, boolean anchor) {
        this.node = node;
        this.box = box;
        this.anchor = anchor;
    }

    public Rect getBounds() {
        return new Rect(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    }

    static boolean isAnchor(ProxyEntry entry) {
        return entry.anchor;
    }

    static Node getNode(ProxyEntry entry) {
        return entry.node;
    }

    static NodeLayout getBox(ProxyEntry entry) {
        return entry.box;
    }
}
