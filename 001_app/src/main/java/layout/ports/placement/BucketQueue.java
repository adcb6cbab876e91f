package layout.ports.placement;

import java.util.Map;

import app.graph.Node;

/**
 * Each node's key and the number of keys; {@link RankCachingComparator} ranks arcs by the key of
 * one of their ends.
 */
class BucketQueue {
    private Map keys;
    private int size;

    static int sizeOf(BucketQueue queue) {
        return queue.size;
    }

    static Object keyOf(BucketQueue queue, Node node) {
        return queue.keys.get(node);
    }
}
