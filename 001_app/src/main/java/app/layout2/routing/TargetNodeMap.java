/*
 * Target-port attribute used while edges are split: an entry in the given map takes precedence,
 * and otherwise the lookup defers to the target attribute saved before the replacement.
 */
package app.layout2.routing;

import app.config.AbstractFilter;
import app.graph.CapacityMap;

/**
 * Target port data that falls back to the saved target attribute.
 */
class TargetNodeMap extends AbstractFilter {
    private final CapacityMap targetIds;

    private final RouteSplitter splitter;

    TargetNodeMap(RouteSplitter splitter, CapacityMap targetIds) {
        this.splitter = splitter;
        this.targetIds = targetIds;
    }

    public Object get(Object key) {
        Object ret = this.targetIds.get(key);

        if (ret == null) {
            // The saved attribute is read per call, so once it is cleared, keys missing from the
            // map return null.
            if (RouteSplitter.getSavedTargets(this.splitter) != null) {
                ret = RouteSplitter.getSavedTargets(this.splitter).get(key);
            } else {
                ret = null;
            }
        }

        return ret;
    }
}
