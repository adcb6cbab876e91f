/*
 * Orders arcs by the int the map holds for each arc's target node, largest first.
 */
package layout.orthogonal.flow;

import app.graph.Arc;
import app.graph.IntMap;
import java.util.Comparator;

class SubTreeSizeComparator implements Comparator {
    private final IntMap subTreeSizes;

    SubTreeSizeComparator(IntMap subTreeSizes) {
        this.subTreeSizes = subTreeSizes;
    }

    public int compare(Object obj1, Object obj2) {
        Arc arc = (Arc) obj1;
        Arc arc1 = (Arc) obj2;
        // Example: targets holding 7 and 3 give 3 - 7 = -4, so the arc to 7 sorts first.
        return subTreeSizes.getInt(arc1.getTarget()) - subTreeSizes.getInt(arc.getTarget());
    }
}
