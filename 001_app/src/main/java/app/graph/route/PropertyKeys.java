package app.graph.route;

/**
 * Attribute keys of the routing area's cells.
 */
final class PropertyKeys {
    /** A cell's list of the edges routed through it. */
    static final Object EDGES = "app.graph.route.PropertyKeys.EDGES";
    /** A cell's attribute: the node whose box lies over it, the first registered (LabelPlacer). */
    static final Object LABEL_ITEM = "app.graph.route.PropertyKeys.LABEL_ITEM";
    /** A cell's node labels and, index by index, their cost factors (LabelCrossingStage). */
    static final Object LABEL_ITEMS = "app.graph.route.PropertyKeys.LABEL_ITEMS";
    static final Object LABEL_POSITIONS = "app.graph.route.PropertyKeys.LABEL_POSITIONS";
    /** A cell's edge labels' cost factors and, index by index, the label cells (EdgeLabelPenalty); nothing writes them yet. */
    static final Object EDGE_LABELS = "app.graph.route.PropertyKeys.EDGE_LABELS";
    static final Object LABEL_CELLS = "app.graph.route.PropertyKeys.LABEL_CELLS";
    /** A cell's nodes, whose boxes lie over it (ReRouteStage); nothing writes it yet. */
    static final Object NODE_EDGES = "app.graph.route.PropertyKeys.NODE_EDGES";
    /** A cell's group nodes (GroupCrossingPenalty); nothing writes it yet. */
    static final Object GROUP_NODES = "app.graph.route.PropertyKeys.GROUP_NODES";
    /** A cell's group nodes near it (OUT_EDGES) and those around it (IN_EDGES) (MinGroupEdgePenalty); nothing writes them yet. */
    static final Object OUT_EDGES = "app.graph.route.PropertyKeys.OUT_EDGES";
    static final Object IN_EDGES = "app.graph.route.PropertyKeys.IN_EDGES";
    /** A cell's grid cell of the graph's CellGrid and its column and row index (PolylineEdgeRouter). */
    static final Object ROUTE = "app.graph.route.PropertyKeys.ROUTE";
    static final Object START_INDEX = "app.graph.route.PropertyKeys.START_INDEX";
    static final Object END_INDEX = "app.graph.route.PropertyKeys.END_INDEX";

    private PropertyKeys() {
    }
}
