/*
 * Returns the path for a node by asking the layout context for it.
 */
package app.graph.route2;

import app.graph.Node;

/**
 * Default path factory.
 */
class DefaultPathFactory implements PathFactory {

    public EdgeBounds createPath(Node node, PartitionContext context) {
        return context.getPath(node);
    }
}
