/*
 * Orders objects by the double value each one maps to in valueMap, largest first.
 */
package app.layout2;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.NodeMap;

class DescendingDoubleComparator implements Comparator {
    private final NodeMap valueMap;

    DescendingDoubleComparator(NodeMap valueMap) {
        this.valueMap = valueMap;
    }

    public int compare(Object o1, Object o2) {
        double v1 = valueMap.getDouble(o1);
        double v2 = valueMap.getDouble(o2);
        // Negating the ascending comparison reverses the order, so values 5.0 and 2.0 put 5.0
        // first.
        return -ArraySorter.compare(v1, v2);
    }
}
