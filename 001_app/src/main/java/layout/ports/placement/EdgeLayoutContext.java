package layout.ports.placement;

import app.graph.Arc;
import app.graph.Attributes;

/**
 * The layout data of the arcs: each arc's route and style ({@link EdgeMapper},
 * {@link EdgeStyleMapper}) and the sides (0 to 3) its source and target ends lie on
 * ({@link EdgeSideComparator}).
 */
class EdgeLayoutContext {
    Attributes routes;
    Attributes styles;
    Attributes sourceSides;
    Attributes targetSides;

    Object getRoute(Arc arc) {
        return routes.get(arc);
    }

    Object getStyle(Arc arc) {
        return styles.get(arc);
    }

    int sideOf(Arc arc, boolean source) {
        return (source ? sourceSides : targetSides).getInt(arc);
    }
}
