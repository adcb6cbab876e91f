/*
 * Route lookup for split edges: an arc never split reads its own saved route, and the last segment
 * of a split reads its original's route. Other segments, the original edge itself and non-arc keys
 * get null.
 */
package app.layout2.routing;

import app.config.AbstractFilter;
import app.graph.Arc;

/**
 * Map for edge routes.
 */
class EdgeRouteMap extends AbstractFilter {
    private final RouteSplitter splitter;

    EdgeRouteMap(RouteSplitter splitter) {
        this.splitter = splitter;
    }

    public Object get(Object key) {
        if (key instanceof Arc) {
            Arc arc = (Arc) key;
            Arc old = (Arc) RouteSplitter.getOriginalEdges(this.splitter).get(arc);
            Arc src = (Arc) RouteSplitter.getSplitSources(this.splitter).get(arc);

            if (old == null) {
                return RouteSplitter.getSavedEdgeRoute(this.splitter).get(arc);
            } else if (arc == src) {
                return RouteSplitter.getSavedEdgeRoute(this.splitter).get(old);
            }
        }

        return null;
    }
}
