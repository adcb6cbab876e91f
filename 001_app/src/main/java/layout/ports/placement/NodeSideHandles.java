package layout.ports.placement;

import app.geom.Distance;
import app.geom.DoubleRect;

/**
 * The corners of a turned box by where they stand ({@link GeometryBounds} builds the box's side
 * profiles from them): the topmost, the bottommost, the rightmost and the leftmost corner.
 */
class NodeSideHandles {
    private Distance top;
    private Distance bottom;
    private Distance right;
    private Distance left;

    NodeSideHandles(DoubleRect rect) {
        Distance[] corners = rect.getCorners();
        top = bottom = right = left = corners[0];
        for (int i = 1; i < corners.length; i++) {
            Distance c = corners[i];
            if (c.y < top.y) top = c;
            if (c.y > bottom.y) bottom = c;
            if (c.x > right.x) right = c;
            if (c.x < left.x) left = c;
        }
    }

    Distance getFirstPoint() {
        return top;
    }

    Distance getSecondPoint() {
        return bottom;
    }

    Distance getThirdPoint() {
        return right;
    }

    Distance getMiddlePoint() {
        return left;
    }
}
