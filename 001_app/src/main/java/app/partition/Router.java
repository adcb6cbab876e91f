package app.partition;

import app.graph.Attributes;

/**
 * The owner of a node mapper: holds the values the mapper hands on to the copies of the nodes.
 */
class Router {
    private final Attributes nodeMap;

    Router(Attributes nodeMap) {
        this.nodeMap = nodeMap;
    }

    static Attributes getNodeMap(Router router) {
        return router.nodeMap;
    }
}
