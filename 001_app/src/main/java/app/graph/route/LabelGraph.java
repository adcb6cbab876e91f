package app.graph.route;

import java.util.List;

/**
 * The inner partition of the routing area: the cells that a registered entry covers.
 */
interface LabelGraph {
    List itemsOf(WeightedEntry entry);
}
