package app.partition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The bundles BufferedRankAlgorithm holds back until enough arcs were polled: insert puts a
 * bundle first, add last; reset empties the queue.
 */
class BatchQueue {
    private final int batchSize;
    private final List bundles = new ArrayList();

    BatchQueue(int batchSize) {
        this.batchSize = batchSize;
    }

    int getBatchSize() {
        return batchSize;
    }

    void add(app.graph.Bundle bundle) {
        bundles.add(bundle);
    }

    void insert(app.graph.Bundle bundle) {
        bundles.add(0, bundle);
    }

    Iterator iterator() {
        return bundles.iterator();
    }

    void reset() {
        bundles.clear();
    }
}
