package app.layout2.balanced;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.IntMap;

/**
 * The order in which {@link Router} moves nodes down towards their successors, which takes them
 * from the end: lower layers go last, so the nodes of the bottom layers move first.
 */
final class SequenceComparator implements Comparator {
    private final Router router;
    private final IntMap layers;

    SequenceComparator(Router router, IntMap layers) {
        this.router = router;
        this.layers = layers;
    }

    public int compare(Object a, Object b) {
        return ArraySorter.compare(layers.getInt(a), layers.getInt(b));
    }
}
