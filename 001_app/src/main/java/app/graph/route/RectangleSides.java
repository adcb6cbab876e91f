package app.graph.route;

import app.geom.Rect;

/**
 * Default rectangle sides accessor. Returns the specified side of the
 * rectangle.
 */
class RectangleSides implements BoundsAccessor {
    // overrides BoundsAccessor
    public double leftDistance(Rect rect) {
        return rect.getX();
    }

    // overrides BoundsAccessor
    public double rightDistance(Rect rect) {
        // Despite the name this is the right edge, x plus width.
        return rect.getX() + rect.getWidth();
    }

    // overrides BoundsAccessor
    public double topDistance(Rect rect) {
        return rect.getY();
    }

    // overrides BoundsAccessor
    public double bottomDistance(Rect rect) {
        // The bottom edge, y plus height.
        return rect.getY() + rect.getHeight();
    }
}
