package app.layout.chart;

import app.config.ArraySorter;
import java.util.Comparator;

/**
 * Comparator for sweep point ordering: by position, then min, then max.
 */
class PointOrderComparator implements Comparator {
    /**
     * Both arguments must be EndpointEvent, otherwise the casts throw ClassCastException. Equal
     * position, min and max give 0.
     */
    public int compare(Object a, Object b) {
        EndpointEvent pa = (EndpointEvent) a;
        EndpointEvent pb = (EndpointEvent) b;
        int c = ArraySorter.compare(pa.getPosition(), pb.getPosition());
        if (c != 0) {
            return c;
        }
        c = ArraySorter.compare(pa.getMin(), pb.getMin());
        if (c != 0) {
            return c;
        }
        return ArraySorter.compare(pa.getMax(), pb.getMax());
    }
}
