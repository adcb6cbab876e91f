/*
 * Orders objects by the double each one maps to in connector2OverallDist, compared through
 * ArraySorter.compare; the stored delegate is never consulted.
 */
package mirira;

import app.config.ArraySorter;
import app.graph.IntMap;
import java.util.Comparator;

class DistanceComparator implements Comparator {
    private final IntMap connector2OverallDist;
    private final Delegate delegate;

    DistanceComparator(Delegate delegate, IntMap connector2OverallDist) {
        this.delegate = delegate;
        this.connector2OverallDist = connector2OverallDist;
    }

    public int compare(Object o1, Object o2) {
        return ArraySorter.compare(this.connector2OverallDist.getDouble(o1), this.connector2OverallDist.getDouble(o2));
    }
}
