/*
 * Orders edge records by passing their segments to the kernel's parameterComparator, which is
 * captured at construction, so the owner's predicates must already be set.
 */
package app.geometry.triangulation;

import java.util.Comparator;

import app.config.Tagged;

/**
 * Orders edge records by their segments.
 */
class EdgeRecordComparator implements Comparator, Tagged {
    Comparator delegate;

    private final DelaunayTriangulator owner;

    EdgeRecordComparator(DelaunayTriangulator owner) {
        this.owner = owner;
        this.delegate =
                DelaunayTriangulator.predicatesOf(owner).
                        parameterComparator();
    }

    public int compare(Object left, Object right) {
        // The same object counts as equal without consulting the delegate.
        if (left == right) return 0;
        EdgeRecord l1 = (EdgeRecord) left;
        EdgeRecord l2 = (EdgeRecord) right;
        return delegate.compare(l1.segment, l2.segment);
    }
}
