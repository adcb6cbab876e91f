package app.overlay;

import app.config.ArraySorter;
import java.util.Comparator;

/**
 * Orders WeightedEntry objects by their place across the sweep only; the stored index plays no part in the comparison.
 */
class KeyComparator implements Comparator {
    private final Index index;

    KeyComparator(final Index index) {
        this.index = index;
    }

    public int compare(Object o1, Object o2) {
        WeightedEntry e1 = (WeightedEntry)o1;
        WeightedEntry e2 = (WeightedEntry)o2;
        return ArraySorter.compare(e1.from, e2.from);
    }
}
