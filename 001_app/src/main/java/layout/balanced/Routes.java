package layout.balanced;

import java.util.Comparator;

import app.graph.Arc;

/**
 * Orders the in arcs of a node by the x of their sources in the layout of the given layouter.
 */
class Routes implements Comparator {
    private final CompactionLayout layout;

    Routes(CompactionLayout layout) {
        this.layout = layout;
    }

    public int compare(Object a, Object b) {
        return CompactionLayout.compareNodesByX(layout, ((Arc) a).getSource(), ((Arc) b).getSource());
    }
}
