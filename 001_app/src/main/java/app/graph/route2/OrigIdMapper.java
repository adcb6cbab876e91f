package app.graph.route2;

import app.config.AbstractFilter;
import app.graph.Attributes;

/** Maps ids to their original node ids, falling back to the key itself. */
class OrigIdMapper extends AbstractFilter {
    private final Layer layer;
    private final Attributes origNodeIds;

    OrigIdMapper(Layer layer, Attributes origNodeIds) {
        this.layer = layer;
        this.origNodeIds = origNodeIds;
    }

    public Object get(Object key) {
        // A key without a stored original id is returned unchanged.
        Object origId = origNodeIds.get(key);
        return origId != null ? origId : key;
    }
}
