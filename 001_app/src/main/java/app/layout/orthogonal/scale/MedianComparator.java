package app.layout.orthogonal.scale;

import java.util.Comparator;

import app.config.ArraySorter;

/**
 * Orders the Integer port coordinates a node splitter takes the median of, smallest first.
 */
class MedianComparator implements Comparator {

    MedianComparator(NodeSplitter owner) {
    }

    public int compare(Object o1, Object o2) {
        return ArraySorter.compare(((Integer) o1).intValue(), ((Integer) o2).intValue());
    }
}
