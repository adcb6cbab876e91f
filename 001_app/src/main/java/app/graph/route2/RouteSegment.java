package app.graph.route2;

import app.geom.Distance;
import app.graph.Arc;

/**
 * An end of an edge at a partition's border: the edge and the point where it meets the border,
 * which moves with the partition.
 */
class RouteSegment {
    private final Arc edge;
    private double x;
    private double y;

    RouteSegment(Arc edge, Distance location) {
        this.edge = edge;
        this.x = location.getX();
        this.y = location.getY();
    }

    Arc getEdge() {
        return edge;
    }

    Distance getLocation() {
        return new Distance(x, y);
    }

    double getX() {
        return x;
    }

    double getY() {
        return y;
    }

    void setX(double x) {
        this.x = x;
    }

    void setY(double y) {
        this.y = y;
    }
}
