package app.layout2.routing;

import app.graph.Node;

/**
 * Rule for fixing and placing nodes.
 */
interface PlacementRule {
    /**
     * Tests if the given node keeps its position.
     */
    boolean isFixed(Node curr);

    /**
     * Places the given node at the target position.
     */
    void placeNode(Node curr);
}
