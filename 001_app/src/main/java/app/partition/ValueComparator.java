/*
 * Compares two keys by the double values that the owner's weights attribute gives them, leaving
 * the ordering to ArraySorter.compare; the weights are looked up again on every call.
 */
package app.partition;

import app.config.ArraySorter;
import java.util.Comparator;

class ValueComparator implements Comparator {

    private final EdgeWeights owner;

    ValueComparator(EdgeWeights owner) {
        this.owner = owner;
    }

    public int compare(Object arg0, Object arg1) {
        return ArraySorter.compare(EdgeWeights.weightsOf(this.owner).getDouble(arg0), EdgeWeights.weightsOf(this.owner).getDouble(arg1));
    }
}
