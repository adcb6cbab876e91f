package app.graph.route;

/**
 * Attribute keys of the routing area's cells.
 */
final class PropertyKeys {
    /** A cell's list of the edges routed through it. */
    static final Object EDGES = "app.graph.route.PropertyKeys.EDGES";

    private PropertyKeys() {
    }
}
