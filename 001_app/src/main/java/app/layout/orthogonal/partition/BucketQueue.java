package app.layout.orthogonal.partition;

import java.util.ArrayList;
import java.util.List;

import app.graph.Attributes;

/**
 * A priority queue of objects with small int keys (buckets 0 to the largest key): add, and take
 * out one with the smallest key. Its flags say of no object that it is queued specially.
 */
class BucketQueue {
    private final List buckets = new ArrayList();
    private int size;
    private int lowest;

    void add(Object o, int key) {
        if (key < 0)
            key = 0;
        while (buckets.size() <= key)
            buckets.add(new ArrayList());
        ((List) buckets.get(key)).add(o);
        size++;
        lowest = Math.min(lowest, key);
    }

    Object removeMin() {
        if (size == 0)
            return null;
        while (((List) buckets.get(lowest)).isEmpty())
            lowest++;
        List bucket = (List) buckets.get(lowest);
        size--;
        return bucket.remove(bucket.size() - 1);
    }

    boolean isEmpty() {
        return size == 0;
    }

    int size() {
        return size;
    }

    Attributes flags() {
        return new FalseFlagProvider(this);
    }
}
