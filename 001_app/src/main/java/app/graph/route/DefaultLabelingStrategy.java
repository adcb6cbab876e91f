package app.graph.route;

/**
 * Default label placement strategy.
 *
 * @see LabelPlacer
 * @see EdgeStrategy
 */
class DefaultLabelingStrategy extends AbstractLabeling {
    /** A cache for the default strategy. */
    private LabelStrategy cachedStrategy;

    // overrides AbstractLabeling
    protected LabelStrategy createStrategy(LabelGraph graph) {
        // Strategies run in the order added: node labels first, then edges.
        CompositeStrategy list = new CompositeStrategy(graph, null);
        list.onInsert(new LabelPlacer());

        list.onInsert(new EdgeStrategy());

        return list;
    }

    // overrides AbstractLabeling
    public LabelStrategy getStrategy() {
        if (cachedStrategy == null) {
            // Falls back to a fresh composite only if the superclass returns none; the result is
            // cached afterwards.
            cachedStrategy = super.getStrategy();
        }
        if (cachedStrategy == null) {
            cachedStrategy = createStrategy(new DefaultStrategy());
        }

        return cachedStrategy;
    }
}
