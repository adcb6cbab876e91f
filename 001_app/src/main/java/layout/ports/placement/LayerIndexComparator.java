package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

/**
 * Compares edges by the layer values that the owner holds for their targets.
 */
class LayerIndexComparator implements Comparator {

    private final LayerRanker holder;

    LayerIndexComparator(LayerRanker holder) {
        this.holder = holder;
    }

    /**
     * Values are cast to int before comparing; only the target ends are compared, so edges into
     * the same layer compare equal.
     */
    public int compare(Object o1, Object o2) {
        return ArraySorter.compare((int) LayerRanker.ranksOf(holder)[((Arc) o1).target().getIndex()],
                (int) LayerRanker.ranksOf(holder)[((Arc) o2).target().getIndex()]);
    }
}
