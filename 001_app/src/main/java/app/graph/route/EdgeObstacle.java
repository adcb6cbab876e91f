package app.graph.route;

/**
 * The shared key target of the edges whose end is mapped to nothing while the order of the edges
 * at a node is kept (RouteKey): all of them at one node share one key.
 */
final class EdgeObstacle {
    private static final EdgeObstacle SENTINEL = new EdgeObstacle();

    private EdgeObstacle() {
    }

    static EdgeObstacle sentinel() {
        return SENTINEL;
    }
}
