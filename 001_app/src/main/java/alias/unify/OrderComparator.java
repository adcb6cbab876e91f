/*
 * Orders arcs by the weights PointsToState keeps for them, reached through SwapOptimizer.stateOf.
 * It passes the second arc's weight first, so the result is the reverse of ArraySorter.compare on
 * the two weights.
 */
package alias.unify;

import java.util.Comparator;

import app.graph.Arc;
import app.config.ArraySorter;

class OrderComparator implements Comparator {

    private final SwapOptimizer this$0;

    OrderComparator(SwapOptimizer optimizer) {
        this$0 = optimizer;
    }

    public int compare(Object o, Object o1) {
        Arc arc1 = (Arc) o;
        Arc arc2 = (Arc) o1;
        return ArraySorter.compare(SwapOptimizer.stateOf(this$0).getWeight(arc2),
                                   SwapOptimizer.stateOf(this$0).getWeight(arc1));
    }
}
