package app.graph;

/**
 * A switch the spatial index reads and flips while it runs; off by default.
 */
public final class AssertionFlags {
    public static boolean enabled;

    private AssertionFlags() {
    }
}
