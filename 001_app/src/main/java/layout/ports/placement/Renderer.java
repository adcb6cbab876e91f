package layout.ports.placement;

import app.geom.Distance;
import app.graph.EdgeList;

/**
 * The step that orders nodes by their index ({@link NodeIndexComparator}), and the cost of an
 * arc's route ({@link PathSegment}).
 */
class Renderer {
    /**
     * The cost of the route through the points: each bend costs the first factor, each segment
     * that is neither horizontal nor vertical the second, and the length is weighted by the
     * length factor.
     */
    static double measure(EdgeList points, double firstFactor, double secondFactor, double lengthFactor) {
        double cost = 0;
        for (int i = 1; i < points.size(); i++) {
            Distance p = (Distance) points.get(i - 1), q = (Distance) points.get(i);
            cost += measure(p, q, lengthFactor);
            if (p.x != q.x && p.y != q.y)
                cost += secondFactor;
            if (i > 1) {
                Distance o = (Distance) points.get(i - 2);
                if ((p.x - o.x) * (q.y - p.y) != (p.y - o.y) * (q.x - p.x))
                    cost += firstFactor;
            }
        }
        return cost;
    }

    /**
     * The cost of a straight segment: its length weighted by the length factor.
     */
    static double measure(Distance start, Distance end, double lengthFactor) {
        return lengthFactor * Math.hypot(end.x - start.x, end.y - start.y);
    }
}
