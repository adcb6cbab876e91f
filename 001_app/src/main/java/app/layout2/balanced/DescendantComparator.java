package app.layout2.balanced;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.IntMap;

/**
 * The order in which {@link Router} moves nodes up towards their predecessors, which takes them from
 * the end: higher layers first go last, so the nodes of the top layers move first, and within a
 * layer the node with more descendants moves first.
 */
class DescendantComparator implements Comparator {
    private final Router router;
    private final IntMap layers;
    private final IntMap descendants;

    DescendantComparator(Router router, IntMap layers, IntMap descendants) {
        this.router = router;
        this.layers = layers;
        this.descendants = descendants;
    }

    public int compare(Object a, Object b) {
        int byLayer = ArraySorter.compare(layers.getInt(b), layers.getInt(a));
        return byLayer != 0 ? byLayer : ArraySorter.compare(descendants.getInt(a), descendants.getInt(b));
    }
}
