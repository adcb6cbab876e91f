package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

/**
 * Comparator that orders edges by the rank values of their target nodes.
 */
class RankComparator implements Comparator {

    /**
     * The ranker that holds the rank values.
     */
    private final LayerRanker owner;

    /**
     * Creates a comparator using the rank values of the given ranker.
     *
     * @param extState the ranker that holds the rank values
     */
    RankComparator(final LayerRanker extState) {
        this.owner = extState;
    }

    /**
     * Compares two edges by the rank values of their target nodes, each truncated to {@code int}.
     *
     * @param edge1 the first edge
     * @param edge2 the second edge
     *
     * @return the result of comparing the two rank values
     */
    public int compare(final Object edge1, final Object edge2) {
        // Ranks are truncated toward zero, so 2.3 and 2.9 compare equal; the rank array must cover
        // every target node index.
        return ArraySorter.compare((int) LayerRanker.ranksOf(this.owner)[((Arc) edge1).getTarget().getIndex()],
                (int) LayerRanker.ranksOf(this.owner)[((Arc) edge2).getTarget().getIndex()]);
    }
}
