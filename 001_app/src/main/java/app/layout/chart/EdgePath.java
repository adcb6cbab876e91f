package app.layout.chart;

import app.geom.Distance;
import app.geom.SweepInput;
import java.util.ArrayList;
import java.util.List;

/**
 * The points of an edge's path as it is built, from its source on.
 */
class EdgePath {
    private final List<Distance> points = new ArrayList<>();

    void addPoint(Distance point) {
        points.add(point);
    }

    /**
     * The segment between the last two points.
     */
    SweepInput getLastSegment() {
        return new SweepInput(points.get(points.size() - 2), points.get(points.size() - 1));
    }
}
