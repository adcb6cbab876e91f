package layout.ports.placement;

import app.config.ArraySorter;
import java.util.Comparator;

/**
 * Comparator that reverses the natural order of {@link Priority} objects.
 */
class ReverseOrderComparator implements Comparator {

    private ReverseOrderComparator() {
    }

    public int compare(Object obj1, Object obj2) {
        // Arguments are swapped on purpose, so objects with larger orders sort first.
        Priority gp2 = (Priority) obj1;
        Priority gp1 = (Priority) obj2;
        return ArraySorter.compare(gp1.getOrder(), gp2.getOrder());
    }
}
