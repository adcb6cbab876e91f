package app.graph;

/**
 * A switch the layouters read and flip while they run; off by default.
 */
public final class LayouterSwitch {
    public static boolean enabled;

    private LayouterSwitch() {
    }
}
