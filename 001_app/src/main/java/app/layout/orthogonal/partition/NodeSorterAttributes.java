package app.layout.orthogonal.partition;

import app.config.AbstractFilter;

/**
 * The engine's default node sorter: flags the secondary arcs it added (their ends are ranked one
 * after the other), nothing else.
 */
class NodeSorterAttributes extends AbstractFilter {
    private final GraphLayoutEngine engine;

    NodeSorterAttributes(GraphLayoutEngine engine) {
        this.engine = engine;
    }

    public boolean getBool(Object key) {
        return engine.getAddedEdges().contains(key);
    }
}
