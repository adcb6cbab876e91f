package app.layout2;

/**
 * Keys of the graph attributes the label and port stages read.
 */
public final class Keys {
    public static final Object SWEEP_ITEMS = "app.layout2.Keys.SWEEP_ITEMS";
    public static final Object PORT_ORDER = "app.layout2.Keys.PORT_ORDER";
    public static final Object SWEEP_ITEMS_KEY = "app.layout2.Keys.SWEEP_ITEMS_KEY";
    public static final Object NODE_LABELS = "app.layout2.Keys.NODE_LABELS";
    public static final Object EDGE_LABELS = "app.layout2.Keys.EDGE_LABELS";
    public static final Object SKIP_LABELS = "app.layout2.Keys.SKIP_LABELS";
    public static final Object RIGHT_LABELS = "app.layout2.Keys.RIGHT_LABELS";
    public static final Object MARK_KEY = "app.layout2.Keys.MARK_KEY";
    public static final Object LEFT_LABELS = "app.layout2.Keys.LEFT_LABELS";
    public static final Object LABEL_LAYOUT_DATA = "app.layout2.Keys.LABEL_LAYOUT_DATA";
    public static final Object CONSTRAINT_KEY = "app.layout2.Keys.CONSTRAINT_KEY";

    private Keys() {
    }
}
