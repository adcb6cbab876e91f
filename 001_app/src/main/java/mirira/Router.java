package mirira;

import app.layout2.LayoutGraph;

/**
 * What the partial layout moves its elements in ({@link ElementGroup}, {@link MovableItem}):
 * the graph they belong to.
 */
class Router {
    private final LayoutGraph graph;

    Router(LayoutGraph graph) {
        this.graph = graph;
    }

    static LayoutGraph graphOf(Router router) {
        return router.graph;
    }
}
