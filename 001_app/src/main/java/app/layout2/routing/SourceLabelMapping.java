package app.layout2.routing;

import app.config.AbstractFilter;

/**
 * The source port candidates while edges are split: an unsplit edge keeps its own, the first
 * segment of a split edge (the original edge itself) those of the original, the other segments
 * none.
 */
class SourceLabelMapping extends AbstractFilter {
    private final RouteSplitter splitter;

    SourceLabelMapping(RouteSplitter splitter) {
        this.splitter = splitter;
    }

    public Object get(Object key) {
        Object old = RouteSplitter.getOriginalEdges(this.splitter).get(key);
        return old == null || old == key ? RouteSplitter.getSavedGroup(this.splitter).get(key) : null;
    }
}
