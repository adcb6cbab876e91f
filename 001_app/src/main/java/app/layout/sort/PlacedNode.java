package app.layout.sort;

import app.graph.Node;

/**
 * Temporary holding location for a node and its two coordinates.
 */
final class PlacedNode {
    double centerX;
    double centerY;
    Node node;

    /**
     * Values are stored as given, with no check on the node or coordinates.
     */
    public PlacedNode(double centerX, double centerY, Node node) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.node = node;
    }
}
