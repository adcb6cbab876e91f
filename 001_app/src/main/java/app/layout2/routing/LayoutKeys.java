package app.layout2.routing;

/**
 * Keys of the graph attributes the layouters read.
 */
public final class LayoutKeys {
    /**
     * Marks group nodes: its boolean is true for a node that holds other nodes.
     */
    public static final Object GROUP_NODE_KEY = "app.layout2.routing.LayoutKeys.GROUP_NODE_KEY";

    public static final Object CACHE_KEY = "app.layout2.routing.LayoutKeys.CACHE_KEY";
    public static final Object GROUP = "app.layout2.routing.LayoutKeys.GROUP";
    public static final Object GROUPING = "app.layout2.routing.LayoutKeys.GROUPING";
    public static final Object GROUP_FLAG = "app.layout2.routing.LayoutKeys.GROUP_FLAG";
    public static final Object GROUP_PARENT = "app.layout2.routing.LayoutKeys.GROUP_PARENT";
    public static final Object GROUP_VALUE = "app.layout2.routing.LayoutKeys.GROUP_VALUE";
    public static final Object INSETS = "app.layout2.routing.LayoutKeys.INSETS";
    public static final Object INSETS_KEY = "app.layout2.routing.LayoutKeys.INSETS_KEY";
    public static final Object IS_GROUP = "app.layout2.routing.LayoutKeys.IS_GROUP";
    public static final Object KEY_MAP = "app.layout2.routing.LayoutKeys.KEY_MAP";
    public static final Object LABEL_INSETS = "app.layout2.routing.LayoutKeys.LABEL_INSETS";
    public static final Object MAPPER_KEY = "app.layout2.routing.LayoutKeys.MAPPER_KEY";
    public static final Object MIN_SIZE = "app.layout2.routing.LayoutKeys.MIN_SIZE";
    public static final Object NODE_BOUNDS = "app.layout2.routing.LayoutKeys.NODE_BOUNDS";
    public static final Object NODE_GROUP = "app.layout2.routing.LayoutKeys.NODE_GROUP";
    public static final Object NODE_ID = "app.layout2.routing.LayoutKeys.NODE_ID";
    public static final Object OVERRIDE_BOUNDS_KEY = "app.layout2.routing.LayoutKeys.OVERRIDE_BOUNDS_KEY";
    public static final Object PARENT_ID = "app.layout2.routing.LayoutKeys.PARENT_ID";
    public static final Object SOURCE_MAP = "app.layout2.routing.LayoutKeys.SOURCE_MAP";
    public static final Object SOURCE_POSITIONS_KEY = "app.layout2.routing.LayoutKeys.SOURCE_POSITIONS_KEY";
    public static final Object TARGET_MAP = "app.layout2.routing.LayoutKeys.TARGET_MAP";
    public static final Object TARGET_POSITIONS_KEY = "app.layout2.routing.LayoutKeys.TARGET_POSITIONS_KEY";

    /**
     * Group node to whether it is expanded, and group node to its padding, while a group state is
     * entered (app.graph.group.GroupStateManager).
     */
    public static final Object expandedKey = "app.layout2.routing.LayoutKeys.expandedKey";
    public static final Object paddingKey = "app.layout2.routing.LayoutKeys.paddingKey";

    private LayoutKeys() {
    }
}
