/*
 * Orders two objects by the Integer values that the holder's rank map stores under each object's
 * key, as given by the holder's key function, and compares them as ints.
 */
package layout.balanced;

import java.util.Comparator;

import app.config.ArraySorter;

// Compares objects by the integers stored for their keys.
final class RankComparator implements Comparator {

    private final RankLookup holder;

    RankComparator(RankLookup holder) {
        this.holder = holder;
    }

    public int compare(Object o1, Object o2) {
        return ArraySorter.compare(((Integer) holder.ranks.map.get(holder.keyOf(o1))).intValue(),
            ((Integer) holder.ranks.map.get(holder.keyOf(o2))).intValue());
    }

}
