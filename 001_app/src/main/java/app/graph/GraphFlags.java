package app.graph;

/**
 * Switches the layouters and readers read and flip while they run; off by default.
 */
public final class GraphFlags {
    public static boolean enabled;
    public static boolean toggled;

    private GraphFlags() {
    }
}
