package app.layout2.routing;

import app.graph.Attributes;
import app.graph.CapacityMap;

/**
 * What a layout that keeps some nodes in place shares with its filters and its placement rule:
 * the predicate of the nodes it lays out and, per fixed node, the offset of its group's bounds from
 * the node. The graph attribute {@link #FIXED_KEY} marks the nodes that keep their place.
 */
class Context {
    static final Object FIXED_KEY = "app.layout2.routing.Context.FIXED_KEY";

    private final Attributes basePredicate;
    private final CapacityMap distances;

    Context(Attributes basePredicate, CapacityMap distances) {
        this.basePredicate = basePredicate;
        this.distances = distances;
    }

    static Attributes getBasePredicate(Context context) {
        return context.basePredicate;
    }

    static CapacityMap getDistances(Context context) {
        return context.distances;
    }
}
