package app.layout2;

import app.config.AbstractFilter;
import app.graph.Arc;

/**
 * Provides stored values for edges. Edges that are mapped to an original edge
 * are resolved through that original if the target check passes; otherwise
 * no value is returned for them.
 */
class FilteredLookupMap extends AbstractFilter {
    private final EdgeToBendConverter outer;

    FilteredLookupMap(EdgeToBendConverter outer) {
        this.outer = outer;
    }

    /**
     * An edge without an original entry reads its own saved route. A mapped edge reads its
     * original's route only if the target check passes, otherwise null.
     */
    public Object get(Object key) {
        Object result = EdgeToBendConverter.getOriginalEdges(outer).get(key);
        if (result == null) {
            return EdgeToBendConverter.getSavedRouteProvider(outer).get(key);
        } else {
            Arc edge = (Arc) key;
            return EdgeToBendConverter.checkTargetFree(outer, edge, EdgeToBendConverter.getOriginalEdges(outer))
                    ? EdgeToBendConverter.getSavedRouteProvider(outer).get(result) : null;
        }
    }
}
