package app.graph.route2;

import app.graph.Node;

/**
 * Path factory.
 */
interface PathFactory {
    /**
     * Creates a path.
     * @param node target node
     * @param context layout context
     * @return path
     */
    public EdgeBounds createPath(Node node, PartitionContext context);
}
