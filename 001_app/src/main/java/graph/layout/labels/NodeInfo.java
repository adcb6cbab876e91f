package graph.layout.labels;

import app.graph.Node;

/**
 * What the bundle layouter keeps of a node: its depth (0 for a leaf, whose arcs are bundled) and
 * its links to the next node of its chain forward, backward and either way (null where the chain
 * ends).
 */
class NodeInfo {

    private final int depth;
    private Node parent;
    private Node forward;
    private Node backward;
    private Node both;

    NodeInfo(int depth) {
        this.depth = depth;
    }

    int getDepth() {
        return depth;
    }

    Node getParent() {
        return parent;
    }

    Node getForward() {
        return forward;
    }

    Node getBackward() {
        return backward;
    }

    Node getBoth() {
        return both;
    }
}
