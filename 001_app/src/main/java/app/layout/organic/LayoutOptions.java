package app.layout.organic;

/**
 * Switches of the organic layout's edge length stage.
 */
final class LayoutOptions {
    /**
     * Keeps the shortest length found for a node also on its first assignment.
     */
    static boolean strictMode;

    private LayoutOptions() {
    }
}
