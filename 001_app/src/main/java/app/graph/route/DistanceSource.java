package app.graph.route;

import app.graph.Arc;
import java.util.List;

/**
 * Where a chain's arcs take their points from (ChainSequencer keeps the common prefix of the
 * points of the arcs that have some): whether an arc has points, and its points.
 */
interface DistanceSource {
    boolean hasDistances(Arc arc);

    List getDistances(Arc arc);
}
