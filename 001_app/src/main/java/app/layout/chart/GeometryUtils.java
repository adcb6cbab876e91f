package app.layout.chart;

import app.geom.Distance;

/**
 * Geometry helpers of the channel router's sweeps.
 */
final class GeometryUtils {
    private GeometryUtils() {
    }

    /**
     * The coordinate of the point along the sweep: x for a horizontal sweep, y for a vertical one.
     */
    static double coordinateOf(Distance point, boolean horizontal) {
        return horizontal ? point.x : point.y;
    }
}
