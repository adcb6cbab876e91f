package app.graph.route;

/**
 * The path search over the partition: the path it finds for an edge step, optionally with its
 * results cached. The stages that hold it as their owner take part in the search.
 */
interface Mapping {
    LabelItem map(EdgeStep step);

    boolean isCached();

    void setCached(boolean cached);
}
