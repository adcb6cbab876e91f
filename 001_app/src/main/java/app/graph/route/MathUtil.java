package app.graph.route;

import app.graph.Node;

/**
 * The end of an edge's data that lies on its path: the node there.
 */
interface MathUtil {
    Node getNode();
}
