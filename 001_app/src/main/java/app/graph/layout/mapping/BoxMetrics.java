package app.graph.layout.mapping;

import app.geom.Rect;

/**
 * Measures of the boxes the mapping package compares.
 */
final class BoxMetrics {
    private BoxMetrics() {
    }

    /** The area of the box; a missing box fails, as the compactor's own measure does. */
    static double areaOf(Rect r) {
        return r.getWidth() * r.getHeight();
    }
}
