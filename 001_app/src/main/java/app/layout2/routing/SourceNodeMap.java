/*
 * Source-port attribute used while edges are split: values stored for segments win, and other keys
 * fall back to the attribute saved before the replacement.
 */
package app.layout2.routing;

import app.config.AbstractFilter;
import app.graph.CapacityMap;

/**
 * Source port data that falls back to the saved source attribute.
 */
class SourceNodeMap extends AbstractFilter {
    private final CapacityMap sourceIds;

    private final RouteSplitter splitter;

    SourceNodeMap(RouteSplitter splitter, CapacityMap sourceIds) {
        this.splitter = splitter;
        this.sourceIds = sourceIds;
    }

    public Object get(Object key) {
        Object ret = this.sourceIds.get(key);

        if (ret == null) {
            // The saved attribute is read on every call, so once it is null the fallback yields
            // null.
            if (RouteSplitter.getSavedSources(this.splitter) != null) {
                ret = RouteSplitter.getSavedSources(this.splitter).get(key);
            } else {
                ret = null;
            }
        }

        return ret;
    }
}
