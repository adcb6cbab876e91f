package layout.balanced;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

/**
 * Compares edges by the values that an index array holds for their nodes. The
 * source side flag decides whether the source or the target nodes of the edges
 * are used.
 */
class NodeOrderComparator implements Comparator {

    /**
     * Indexed by node index, so it must be at least as long as the largest source or target index
     * of any compared edge.
     */
    int[] layerIndices;
    boolean sourceSide;

    NodeOrderComparator(int[] array, boolean modeFlag) {
        layerIndices = array;
        sourceSide = modeFlag;
    }

    /**
     * Reads only one end of each edge, so edges sharing that end's index value compare as equal.
     */
    public int compare(Object obj1, Object obj2) {
        if (sourceSide) {
            // sort the edges regarding their sources
            return ArraySorter.compare(
                    layerIndices[((Arc) obj1).source().getIndex()],
                    layerIndices[((Arc) obj2).source().getIndex()]);
        } else {
            // sort the edges regarding their targets
            return ArraySorter.compare(
                    layerIndices[((Arc) obj1).target().getIndex()],
                    layerIndices[((Arc) obj2).target().getIndex()]);
        }
    }
}
