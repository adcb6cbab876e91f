package app.graph.route;

import java.util.HashMap;
import java.util.Map;

/**
 * The labeling stage a RouteEntry (an arc and its label) belongs to; the entry keeps it and reads
 * nothing from it. The stage keeps the path entry (a PathCandidate) of each edge it routes, which a
 * DelegatingOverlay reads its weight from.
 */
final class LayeredKind {
    /** Edge to its PathCandidate. */
    private final Map paths = new HashMap();

    static Map pathsOf(LayeredKind kind) {
        return kind.paths;
    }
}
