package layout.ports.placement;

import app.geom.Distance;
import app.geom.DoubleRect;

/**
 * The corners of a turned box by where they stand ({@link GeometryBounds} builds the box's side
 * profiles from them): the topmost, the bottommost, the rightmost and the leftmost corner.
 */
public class NodeSideHandles {
    private Distance top;
    private Distance bottom;
    private Distance right;
    private Distance left;

    public NodeSideHandles(DoubleRect rect) {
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

    public Distance getFirstPoint() {
        return top;
    }

    public Distance getSecondPoint() {
        return bottom;
    }

    public Distance getThirdPoint() {
        return right;
    }

    public Distance getMiddlePoint() {
        return left;
    }
}
