/*
 * Orders arcs mainly by their target nodes, with a rank array deciding how each arc is
 * represented. An arc whose target has a negative rank is judged through a substitute node: the
 * source of the arc returned by getNextSource, or by getNextTarget when that is null. Arcs with
 * ranked targets compare by target, then by lowerNodeComparator, then by the replaceable
 * edge-index comparator, and finally by arc index. Every node comparison goes through
 * nodeIndexComparator.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.config.Tagged;
import app.graph.Arc;
import app.graph.Node;
import java.util.Comparator;

final class TargetRankComparator implements Comparator, Tagged
{
    private final Comparator nodePositionComparator;
    private final Comparator breadthFirstPseudoComparator;
    private final Comparator nodeIndexComparator;
    /**
     * Indexed by the getIndex of each arc's target; only the sign of an entry matters here.
     */
    private final int[] rank;
    private Comparator edgeIndexComparator;
    private final Comparator breadthFirstComparator;
    private final Comparator lowerNodeComparator;

    TargetRankComparator(
        final int[] rank, final Comparator nodePositionComparator, final Comparator nodeIndexComparator,
        final Comparator breadthFirstComparator, final Comparator breadthFirstPseudoComparator,
        final Comparator lowerNodeComparator, final Comparator edgeIndexComparator
    ) {
        this.rank = rank;
        this.nodePositionComparator = nodePositionComparator;
        this.nodeIndexComparator = nodeIndexComparator;
        this.breadthFirstComparator = breadthFirstComparator;
        this.breadthFirstPseudoComparator = breadthFirstPseudoComparator;
        this.edgeIndexComparator = edgeIndexComparator;
        this.lowerNodeComparator = lowerNodeComparator;
    }

    Comparator getEdgeIndexComparator() {
        return this.edgeIndexComparator;
    }

    /**
     * Changes the tiebreak applied after lowerNodeComparator when both targets are ranked.
     */
    void setEdgeIndexComparator(final Comparator edgeIndexComparator) {
        this.edgeIndexComparator = edgeIndexComparator;
    }

    @Override
    public int compare(final Object a, final Object b) {
        final Arc a2 = (Arc)a;
        final Arc b2 = (Arc)b;
        final Node n1 = a2.getSource();
        final Node n2 = b2.getSource();
        final Node n3 = a2.getTarget();
        final Node n4 = b2.getTarget();
        if (rank[n3.getIndex()] < 0) {
            // Expects a following arc to exist; if getNextTarget also returns null, reading its
            // source throws a NullPointerException.
            final Arc a3 = (a2.getNextSource() != null) ? a2.getNextSource() : a2.getNextTarget();
            final Node l1 = a3.getSource();
            if (rank[n4.getIndex()] < 0) {
                final Arc b3 = (b2.getNextSource() != null) ? b2.getNextSource() : b2.getNextTarget();
                final Node l2 = b3.getSource();
                final int c1 = nodeIndexComparator.compare(n1, l1);
                final int c2 = nodeIndexComparator.compare(n2, l2);
                // c1 and c2 compare each source with its substitute node. A negative c1 with a
                // positive c2 returns 1, and a non-negative c1 with a negative c2 returns -1;
                // every other combination falls through.
                if (c1 < 0) {
                    if (c2 > 0) {
                        return 1;
                    }
                }
                else if (c2 < 0) {
                    return -1;
                }
                // Arguments are passed as (l2, l1) and (b3, a3), so these three steps invert the
                // comparators' direction relative to the order of a and b.
                final int c3 = nodeIndexComparator.compare(l2, l1);
                if (c3 == 0) {
                    final int c4 = breadthFirstComparator.compare(b3, a3);
                    if (c4 == 0) {
                        final int c5 = breadthFirstPseudoComparator.compare(b3, a3);
                        if (c5 == 0) {
                            // Final tie: the target-index comparison multiplied by c1, which gives
                            // 0 when c1 is 0 and flips the sign when c1 is negative.
                            return c1 * ArraySorter.compare(n3.getIndex(), n4.getIndex());
                        }
                        return c5;
                    }
                    else {
                        return c4;
                    }
                }
                else {
                    return c3;
                }
            }
            else {
                // Only a's target is unranked, so a's substitute node against a's own source
                // decides, without looking at b.
                final int es = nodeIndexComparator.compare(l1, n1);
                return es;
            }
        }
        else {
            if (rank[n4.getIndex()] < 0) {
                // Only b's target is unranked, so b's source against b's substitute node decides,
                // without looking at a.
                final Arc a4 = (b2.getNextSource() != null) ? b2.getNextSource() : b2.getNextTarget();
                final Node l2a = a4.getSource();
                final int cmp = nodeIndexComparator.compare(n2, l2a);
                return cmp;
            }
            final int b4 = nodeIndexComparator.compare(n3, n4);
            if (b4 == 0) {
                final int c6 = lowerNodeComparator.compare(a2, b2);
                if (c6 == 0) {
                    final int edgePos = edgeIndexComparator.compare(a2, b2);
                    if (edgePos == 0) {
                        // The last tiebreak uses the arcs' own indices.
                        return ArraySorter.compare(a2.getIndex(), b2.getIndex());
                    }
                    return edgePos;
                }
                else {
                    return c6;
                }
            }
            else {
                return b4;
            }
        }
    }
}
