package app.graph.route2;

import app.geom.DoubleRect;
import app.geom.Distance;

/**
 * The corners of a turned rectangle by where they lie: A the leftmost, B the rightmost, C the
 * topmost and D the bottommost (the rectangle is not upright, so each is one corner).
 */
class CurveSamples {
    private Distance left, right, top, bottom;

    CurveSamples(DoubleRect rect) {
        for (Distance p : rect.getCorners()) {
            if (left == null || p.x < left.x) left = p;
            if (right == null || p.x > right.x) right = p;
            if (top == null || p.y < top.y) top = p;
            if (bottom == null || p.y > bottom.y) bottom = p;
        }
    }

    Distance pointA() {
        return left;
    }

    Distance pointB() {
        return right;
    }

    Distance pointC() {
        return top;
    }

    Distance pointD() {
        return bottom;
    }
}
