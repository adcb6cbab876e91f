package app.layout2.keys;

/**
 * Keys under which a layout graph holds the data of its routers.
 */
public final class Constants {
    private Constants() {
    }

    /** Marks the nodes that no edge ends at: the channel sweep blocks only their sides. */
    public static final Object idx_isolated = "app.layout2.keys.Constants.idx_isolated";
}
