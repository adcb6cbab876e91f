package app.layout.orthogonal.partition;

import app.config.AbstractFilter;
import app.graph.CapacityMap;

/**
 * The priority of an arc when the routing graph's layers are spread: arcs the edge filter of the
 * {@link ChainLayouter} marks get 1 (they may be stretched), the others 10 (kept short).
 */
class EdgePriorityProvider extends AbstractFilter {
    private final ChainLayouter layouter;

    EdgePriorityProvider(ChainLayouter layouter) {
        this.layouter = layouter;
    }

    public int getInt(Object key) {
        CapacityMap filter = ChainLayouter.getEdgeFilter(layouter);
        return filter != null && filter.getBool(key) ? 1 : 10;
    }

    public double getDouble(Object key) {
        return getInt(key);
    }
}
