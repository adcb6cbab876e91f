package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Node;
import java.util.Comparator;

/**
 * Comparator that orders nodes by the value stored at their index in an id array.
 */
class SidComparator implements Comparator {

    /**
     * Indexed by Node.getIndex(); every compared node's index must lie inside this array.
     */
    private final int[] sids;
    private final SidContext outer;

    /**
     * Captures the id array used for ordering.
     */
    SidComparator(SidContext outer, int[] sids) {
        this.outer = outer;
        this.sids = sids;
    }

    public int compare(Object obj1, Object obj2) {
        Node gp1 = (Node) obj1;
        Node gp2 = (Node) obj2;
        // Ascending by stored id. An index past the array end throws
        // ArrayIndexOutOfBoundsException.
        return ArraySorter.compare(sids[gp1.getIndex()], sids[gp2.getIndex()]);
    }
}
