package app.layout2.bounds;

/**
 * Graph attribute keys of node values that a layout hands on to the nodes it stands in for.
 */
public final class BoundsKeys {
    /** The value of each node that a proxy node standing for a set of nodes takes over. */
    public static final Object NODE_VALUE_KEY = "app.layout2.bounds.BoundsKeys.NODE_VALUE_KEY";

    private BoundsKeys() {
    }
}
