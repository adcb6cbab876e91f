package app.layout2.routing;

import app.config.AbstractFilter;

/**
 * The target port candidates while edges are split: an unsplit edge keeps its own, the last
 * segment of a split edge gets those of the original, the other segments none.
 */
class TargetLabelMapping extends AbstractFilter {
    private final RouteSplitter splitter;

    TargetLabelMapping(RouteSplitter splitter) {
        this.splitter = splitter;
    }

    public Object get(Object key) {
        Object old = RouteSplitter.getOriginalEdges(this.splitter).get(key);
        if (old == null)
            return RouteSplitter.getSavedLabel(this.splitter).get(key);
        return RouteSplitter.getSplitSources(this.splitter).get(key) == key ? RouteSplitter.getSavedLabel(this.splitter).get(old) : null;
    }
}
