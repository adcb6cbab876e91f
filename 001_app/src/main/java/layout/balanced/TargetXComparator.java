package layout.balanced;

import java.util.Comparator;

import app.graph.Arc;

/**
 * Orders the out arcs of a node by the x of their targets in the layout of the given layouter.
 */
class TargetXComparator implements Comparator {
    private final CompactionLayout layout;

    TargetXComparator(CompactionLayout layout) {
        this.layout = layout;
    }

    public int compare(Object a, Object b) {
        return CompactionLayout.compareNodesByX(layout, ((Arc) a).getTarget(), ((Arc) b).getTarget());
    }
}
