package app.graph.route;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the search put an edge's ends: the points of its route, the source end first.
 */
class EdgeEnds {
    private final List anchors;

    EdgeEnds(List anchors) {
        this.anchors = anchors == null ? new ArrayList() : anchors;
    }

    /** Whether both ends are known (the route has a first and a last point). */
    boolean isResolved() {
        return anchors.size() >= 2;
    }

    /** The route's points from the source end to the target end. */
    List getAnchors() {
        return anchors;
    }
}
