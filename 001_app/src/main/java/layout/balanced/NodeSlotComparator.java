/*
 * Orders arcs ascending by the nodePos entry at each arc's target node index, so arcs into the
 * same target tie. nodePos is held by reference, so updates to it change later comparisons.
 */
package layout.balanced;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;

class NodeSlotComparator implements Comparator {

    private final int[]      nodePos;
    private final LayererBase layerer;

    NodeSlotComparator(final LayererBase layerer, final int[] nodePos) {
        super();
        this.layerer = layerer;
        this.nodePos = nodePos;
    }

    @Override
    public int compare(final Object a, final Object b) {
        return ArraySorter.compare(nodePos[((Arc) a).getTarget()
                .getIndex()], nodePos[((Arc) b).getTarget()
                .getIndex()]);
    }
}
