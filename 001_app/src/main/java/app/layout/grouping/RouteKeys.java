package app.layout.grouping;

/**
 * Keys of the data the organic layout's driver binds to the graph for a run.
 */
public final class RouteKeys {
    /** node attribute: true for the nodes the run uses */
    public static final Object USED_KEY = "app.layout.grouping.RouteKeys.USED_KEY";
    /** node attribute: the helper node of each node's component */
    public static final Object NODE_MAP_KEY = "app.layout.grouping.RouteKeys.NODE_MAP_KEY";
    /** graph attribute: maps the nodes to their keys */
    public static final Object PROVIDER_KEY = "app.layout.grouping.RouteKeys.PROVIDER_KEY";

    private RouteKeys() {
    }
}
