/*
 * Compares two arcs by the x or y coordinate of the source anchor that the layout graph computes
 * for each, so a list of arcs can be sorted along one axis.
 */
package app.graph.route;

import app.graph.Arc;
import app.layout2.LayoutGraph;
import app.config.ArraySorter;
import java.util.Comparator;
import app.geom.Distance;

/**
 * Orders arcs by a coordinate of their source anchor.
 */
class PositionComparator implements Comparator {

    private final boolean horizontal;
    private final LayoutGraph graph;
    private final AbstractLabeling outer;

    PositionComparator(AbstractLabeling outer,
            LayoutGraph graph, boolean horizontal) {
        this.outer = outer;
        this.graph = graph;
        this.horizontal = horizontal;
    }

    public int compare(Object d1, Object d2) {
        Distance sp1 = graph.computeSourceAnchor((Arc)d1),
                sp2 = graph.computeSourceAnchor((Arc)d2);
        // The horizontal flag given at construction picks x; otherwise y is compared.
        if (horizontal)
            return ArraySorter.compare(sp1.getX(), sp2.getX());
        else return ArraySorter.compare(sp1.getY(), sp2.getY());
    }

}
