package app.graph;

/**
 * A switch the geometry reads while it builds segments; off by default.
 */
public final class Switches {
    public static boolean active;

    private Switches() {
    }
}
