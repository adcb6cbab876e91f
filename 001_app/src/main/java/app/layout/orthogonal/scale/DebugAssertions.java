package app.layout.orthogonal.scale;

/**
 * A switch the node splitter reads while it builds and restores rings; off by default.
 */
final class DebugAssertions {
    static boolean enabled;

    private DebugAssertions() {
    }
}
