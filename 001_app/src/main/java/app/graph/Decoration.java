package app.graph;

/**
 * Switches for the map registry's checks; off by default.
 */
final class Decoration {
    static boolean CHECKS;

    private Decoration() {
    }
}
