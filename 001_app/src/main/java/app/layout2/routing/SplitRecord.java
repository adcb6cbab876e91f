package app.layout2.routing;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeList;

/**
 * Holds a node with its bundle and two lists.
 */
final class SplitRecord {
    Node node;

    NodeList sourceMap;

    NodeList targetMap;

    Bundle bounds;

    /**
     * Only the node and its bundle are set here; both node lists stay null.
     */
    SplitRecord(Node node, Bundle bounds) {
        this.node = node;
        this.bounds = bounds;
    }
}
