package app.partition;

/**
 * Keys of the graph attributes the clustering algorithms read.
 */
final class Keys {
    /** The weight of each arc. */
    static final Object WEIGHT = "app.partition.Keys.WEIGHT";
    /** The label of each node. */
    static final Object LABEL = "app.partition.Keys.LABEL";
    /** The rank of each node. */
    static final Object RANK = "app.partition.Keys.RANK";
    /** The priority of each node. */
    static final Object PRIORITY = "app.partition.Keys.PRIORITY";
    /** Present on graphs whose candidates are flagged. */
    static final Object FLAG_KEY = "app.partition.Keys.FLAG_KEY";

    private Keys() {
    }
}
