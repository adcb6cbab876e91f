package app.layout.orthogonal.scale;

import java.util.HashMap;
import java.util.Map;

import app.geom.Distance;
import app.graph.Arc;

/**
 * The scaling engine: each arc's offset vector, which {@link CoordinateComparator} orders arcs by.
 * With {@link #enabled} set, the comparators and the scaler take every branch in turn. Written from
 * its callers.
 */
class ScaleEngine {
    static boolean enabled;

    private final Map<Arc, Distance> distances = new HashMap<Arc, Distance>();

    static Map<Arc, Distance> distances(ScaleEngine engine) {
        return engine.distances;
    }
}
