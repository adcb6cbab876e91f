package app.geometry;

import java.util.Comparator;

/**
 * Tells where a point lies against a polygon with the exact predicates of a kernel, by the winding
 * number of the polygon around the point. A closed polygon joins its last vertex to its first.
 */
class InteriorTest {
    private final Point2[] polygon;
    private final boolean closed;
    private final GeometryKernel kernel;

    InteriorTest(Point2[] polygon, boolean closed, GeometryKernel kernel) {
        this.polygon = polygon;
        this.closed = closed;
        this.kernel = kernel;
    }

    /**
     * 1 inside, 0 on the border, -1 outside.
     */
    int locate(Point2 p) {
        Comparator byY = kernel.yComparator();
        int n = polygon.length;
        int sides = closed ? n : n - 1;
        int winding = 0;
        for (int i = 0; i < sides; i++) {
            Point2 a = polygon[i], b = polygon[(i + 1) % n];
            int side = kernel.orientation(a, b, p);
            if (side == 0 && within(a, b, p))
                return 0;
            if (byY.compare(a, p) <= 0) {
                if (byY.compare(b, p) > 0 && side > 0)
                    winding++;
            } else if (byY.compare(b, p) <= 0 && side < 0) {
                winding--;
            }
        }
        return winding != 0 ? 1 : -1;
    }

    /**
     * Whether p lies in the box spanned by a and b.
     */
    private boolean within(Point2 a, Point2 b, Point2 p) {
        return between(kernel.xComparator(), a, b, p) && between(kernel.yComparator(), a, b, p);
    }

    private static boolean between(Comparator c, Point2 a, Point2 b, Point2 p) {
        return c.compare(a, p) <= 0 && c.compare(p, b) <= 0 || c.compare(b, p) <= 0 && c.compare(p, a) <= 0;
    }
}
