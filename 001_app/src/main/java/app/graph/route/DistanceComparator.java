package app.graph.route;

import java.util.Comparator;

/**
 * Orders LayoutSolver's queue keys (sequence indexes) by the level difference each index has left,
 * the smallest first.
 */
class DistanceComparator implements Comparator {

    private final double[] levels;

    DistanceComparator(LayoutSolver solver, double[] levels) {
        this.levels = levels;
    }

    public int compare(Object first, Object second) {
        return Double.compare(levels[((Integer) first).intValue()], levels[((Integer) second).intValue()]);
    }
}
