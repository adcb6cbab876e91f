/*
 * Orders arcs by comparing their target nodes through CompactionLayout.compareNodesByX with the
 * stored layout; source nodes play no part.
 */
package layout.balanced;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.Node;

class PairComparator implements Comparator {

    private final CompactionLayout layout;

    PairComparator(final CompactionLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public int compare(final Object a, final Object b) {
        final Node an = ((Arc) a).getTarget();
        final Node bn = ((Arc) b).getTarget();

        return CompactionLayout.compareNodesByX(layout, an, bn);
    }
}
