package app.layout2;

/**
 * Keys of the graph attributes the layouters read: each names an attribute map of the graph.
 */
public final class LayoutKeys {
    public static final Object EDGE_BENDS = "app.layout2.LayoutKeys.EDGE_BENDS";
    public static final Object EDGE_ITEMS = "app.layout2.LayoutKeys.EDGE_ITEMS";
    public static final Object EDGE_PORTS = "app.layout2.LayoutKeys.EDGE_PORTS";
    public static final Object EDGE_ROUTE_KEY = "app.layout2.LayoutKeys.EDGE_ROUTE_KEY";
    public static final Object EDGE_SOURCE_MAP = "app.layout2.LayoutKeys.EDGE_SOURCE_MAP";
    public static final Object EDGE_TARGET_MAP = "app.layout2.LayoutKeys.EDGE_TARGET_MAP";
    public static final Object FALLBACK_KEY = "app.layout2.LayoutKeys.FALLBACK_KEY";
    public static final Object FILTER = "app.layout2.LayoutKeys.FILTER";
    public static final Object GROUP_KEY = "app.layout2.LayoutKeys.GROUP_KEY";
    public static final Object GROUP_NODE_KEY = "app.layout2.LayoutKeys.GROUP_NODE_KEY";
    public static final Object LABEL_KEY = "app.layout2.LayoutKeys.LABEL_KEY";
    public static final Object LABEL_SIDES = "app.layout2.LayoutKeys.LABEL_SIDES";
    public static final Object LAYER_KEY = "app.layout2.LayoutKeys.LAYER_KEY";
    public static final Object LEAF_KEY = "app.layout2.LayoutKeys.LEAF_KEY";
    public static final Object LOOP_KEY = "app.layout2.LayoutKeys.LOOP_KEY";
    public static final Object MAPPER_KEY = "app.layout2.LayoutKeys.MAPPER_KEY";
    public static final Object NODE_BENDS = "app.layout2.LayoutKeys.NODE_BENDS";
    public static final Object NODE_ITEMS = "app.layout2.LayoutKeys.NODE_ITEMS";
    public static final Object NODE_KEY = "app.layout2.LayoutKeys.NODE_KEY";
    public static final Object NODE_PORTS = "app.layout2.LayoutKeys.NODE_PORTS";
    public static final Object ROUTE_KEY = "app.layout2.LayoutKeys.ROUTE_KEY";
    public static final Object ROW_KEY = "app.layout2.LayoutKeys.ROW_KEY";
    public static final Object SECTION_KEY = "app.layout2.LayoutKeys.SECTION_KEY";
    public static final Object SOURCE_DEFAULT = "app.layout2.LayoutKeys.SOURCE_DEFAULT";
    public static final Object SOURCE_DELEGATE = "app.layout2.LayoutKeys.SOURCE_DELEGATE";
    public static final Object SOURCE_GROUP_ID_KEY = "app.layout2.LayoutKeys.SOURCE_GROUP_ID_KEY";
    public static final Object SOURCE_GROUP_KEY = "app.layout2.LayoutKeys.SOURCE_GROUP_KEY";
    public static final Object SOURCE_KEY = "app.layout2.LayoutKeys.SOURCE_KEY";
    public static final Object SOURCE_LABELS = "app.layout2.LayoutKeys.SOURCE_LABELS";
    public static final Object SOURCE_LABELS_KEY = "app.layout2.LayoutKeys.SOURCE_LABELS_KEY";
    public static final Object SOURCE_LABEL_KEY = "app.layout2.LayoutKeys.SOURCE_LABEL_KEY";
    public static final Object SOURCE_LAYER_KEY = "app.layout2.LayoutKeys.SOURCE_LAYER_KEY";
    public static final Object SOURCE_PORT = "app.layout2.LayoutKeys.SOURCE_PORT";
    public static final Object SOURCE_PORTS = "app.layout2.LayoutKeys.SOURCE_PORTS";
    /**
     * The same key as {@link #SOURCE_PORT_CONSTRAINT_KEY}.
     */
    public static final Object SOURCE_PORT_CONSTRAINT = "app.layout2.LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY";
    public static final Object SOURCE_PORT_CONSTRAINTS = "app.layout2.LayoutKeys.SOURCE_PORT_CONSTRAINTS";
    public static final Object SOURCE_PORT_CONSTRAINT_KEY = "app.layout2.LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY";
    public static final Object SOURCE_PORT_MAP_KEY = "app.layout2.LayoutKeys.SOURCE_PORT_MAP_KEY";
    public static final Object SOURCE_PRIMARY = "app.layout2.LayoutKeys.SOURCE_PRIMARY";
    public static final Object SOURCE_SECONDARY = "app.layout2.LayoutKeys.SOURCE_SECONDARY";
    public static final Object SOURCE_VALUES = "app.layout2.LayoutKeys.SOURCE_VALUES";
    public static final Object TARGET_DEFAULT = "app.layout2.LayoutKeys.TARGET_DEFAULT";
    public static final Object TARGET_DELEGATE = "app.layout2.LayoutKeys.TARGET_DELEGATE";
    public static final Object TARGET_GROUP_ID_KEY = "app.layout2.LayoutKeys.TARGET_GROUP_ID_KEY";
    public static final Object TARGET_GROUP_KEY = "app.layout2.LayoutKeys.TARGET_GROUP_KEY";
    public static final Object TARGET_KEY = "app.layout2.LayoutKeys.TARGET_KEY";
    public static final Object TARGET_LABELS_KEY = "app.layout2.LayoutKeys.TARGET_LABELS_KEY";
    public static final Object TARGET_LAYER_KEY = "app.layout2.LayoutKeys.TARGET_LAYER_KEY";
    public static final Object TARGET_PORT = "app.layout2.LayoutKeys.TARGET_PORT";
    public static final Object TARGET_PORTS = "app.layout2.LayoutKeys.TARGET_PORTS";
    /**
     * The same key as {@link #TARGET_PORT_CONSTRAINT_KEY}.
     */
    public static final Object TARGET_PORT_CONSTRAINT = "app.layout2.LayoutKeys.TARGET_PORT_CONSTRAINT_KEY";
    public static final Object TARGET_PORT_CONSTRAINTS = "app.layout2.LayoutKeys.TARGET_PORT_CONSTRAINTS";
    public static final Object TARGET_PORT_CONSTRAINT_KEY = "app.layout2.LayoutKeys.TARGET_PORT_CONSTRAINT_KEY";
    public static final Object TARGET_PORT_MAP_KEY = "app.layout2.LayoutKeys.TARGET_PORT_MAP_KEY";
    public static final Object TARGET_PRIMARY = "app.layout2.LayoutKeys.TARGET_PRIMARY";
    public static final Object TARGET_SECONDARY = "app.layout2.LayoutKeys.TARGET_SECONDARY";
    public static final Object TARGET_VALUES = "app.layout2.LayoutKeys.TARGET_VALUES";

    private LayoutKeys() {
    }

    /**
     * Keys of the routing stages.
     */
    public static final class Routing {
        public static final Object BINDING_KEY = "app.layout2.LayoutKeys.Routing.BINDING_KEY";

        private Routing() {
        }
    }
}
