package graph.layout.labels;

import app.graph.Node;
import app.geom.Rect;
import app.layout2.LayoutGraph;

class PairDistanceTest {

    private final OrganicCyclicLayouter owner;

    Node from, to;

    PairDistanceTest(OrganicCyclicLayouter owner, Node from, Node to) {
        this.owner = owner;
        this.from = from;
        this.to = to;
    }

    /**
     * With a positive distance, tests whether the bounds are closer than it;
     * otherwise tests whether the bounds intersect.
     */
    boolean isWithin(double distance) {
        LayoutGraph lg = owner.getGraph();

        // The comparison is strict, so bounds exactly at the given distance do not count as
        // within. A zero or negative distance falls back to the intersection test.
        if (distance > 0.0) {
            return lg.getNodeBounds(from).distanceTo(lg.getNodeBounds(to)) < distance;
        }

        return Rect.intersects(
                lg.getNodeBounds(from),
                lg.getNodeBounds(to));
    }
}
