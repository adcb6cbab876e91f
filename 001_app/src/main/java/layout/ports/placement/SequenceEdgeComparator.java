package layout.ports.placement;

import app.config.ArraySorter;
import app.config.Tagged;
import app.graph.Arc;
import app.graph.Node;
import java.util.Comparator;

/**
 * A comparator for edges on the same sequence.
 * <p>
 * It first decides by the end points of the edges, then by the tie breaking
 * comparator. Edges whose targets have a negative depth are ordered by the
 * source of a neighbouring edge. If this does not decide either, the fallback
 * and chain comparators are asked, and finally the edge indices.
 * </p>
 */
final class SequenceEdgeComparator implements Comparator, Tagged {

    // the data providers needed for this one
    private final int[] depthArray;
    private final NodeEdgeInfoProvider context;

    // the sub-comparators needed for the decision on a proper order
    private final Comparator layerCmp;
    private final Comparator positionCmp;
    private final Comparator orderCmp;
    private final Comparator tieCmp;

    private final Comparator fallbackCmp;

    private Comparator chainCmp;

    SequenceEdgeComparator(
            int[] depthArray,
            Comparator orderComparator,
            Comparator nodeOrderComparator,
            Comparator ndir2All,
            Comparator nodeIndexComparator,
            Comparator fallbackComparator,
            Comparator chainComparator,
            NodeEdgeInfoProvider edgeConstraintInfo) {
        this.depthArray = depthArray;
        this.context = edgeConstraintInfo;

        // the comparator instances to use
        this.layerCmp = orderComparator;
        this.positionCmp = nodeOrderComparator;
        this.orderCmp = ndir2All;
        this.tieCmp = nodeIndexComparator;
        this.chainCmp = chainComparator;

        this.fallbackCmp = fallbackComparator;
    }

    public Comparator getChainComparator() {
        return chainCmp;
    }

    public void setChainComparator(final Comparator comparator) {
        this.chainCmp = comparator;
    }

    /**
     * Order of checks: endpoint comparison, tie comparator, negative-depth targets, target
     * positions, fallback, chain, and finally edge index. Reordering changes results for tied
     * edges.
     */
    public int compare(Object o1, Object o2) {
        Arc c1 = (Arc) o1;
        Arc c2 = (Arc) o2;

        Node n1 = c1.source();
        Node n2 = c2.source();

        // get a decision by comparing the end points of the edges
        int third = ComparatorFactory.compareSafely(c1, c2, this.orderCmp,
                this.depthArray, this.context);

        if (third != 0) {
            return third;
        }
        int second = this.tieCmp.compare(c1, c2);
        if (second != 0) {
            return second;
        }
        Node n1a = c1.target();
        Node n2a = c2.target();

        // the target of c1 has a negative depth
        if (this.depthArray[n1a.getIndex()] < 0) {
            // Uses the neighbouring edge, next if present else previous; this is dereferenced, so
            // a negative-depth target must have at least one neighbouring edge.
            Arc e1av = c1.getNextSource() == null ? c1.getNextTarget() : c1.getNextSource();
            Node w1 = e1av.source();

            if (this.depthArray[n2a.getIndex()] < 0) {
                // the target of c2 has a negative depth too

                Arc e2av = c2.getNextSource() == null ? c2.getNextTarget() : c2.getNextSource();
                Node w2 = e2av.source();

                int decision = this.positionCmp.compare(n1, w1);

                int decision2 = this.positionCmp.compare(n2, w2);

                // When the two sources lie on opposite sides of their neighbours' sources, that
                // side decides before the neighbours are compared.
                if (decision < 0) {
                    if (decision2 > 0) {
                        return 1;
                    }
                } else {
                    if (decision2 < 0) {
                        return -1;
                    }
                }

                // Arguments are reversed (w2, w1), which inverts the neighbours' order in the
                // result.
                int decision3 = this.positionCmp.compare(w2, w1);

                if (decision3 == 0) {
                    decision2 = this.orderCmp.compare(e2av, e1av);
                    if (decision2 == 0) {
                        third = this.tieCmp.compare(e2av, e1av);
                        if (third == 0) {
                            // Multiplying by decision ties the index order to the side of c1's
                            // source; a zero decision yields 0.
                            return decision * ArraySorter.compare((n1a.getIndex()), (n2a.getIndex()));
                        } else {
                            return third;
                        }
                    } else {
                        return decision2;
                    }
                } else {
                    return decision3;
                }
            } else {
                // Only c1 has a negative-depth target: the order of its neighbour source against
                // its own source decides.
                return this.positionCmp.compare(w1, n1);
            }
        } else if (this.depthArray[n2a.getIndex()] < 0) {
            // only the target of c2 has a negative depth
            Arc e2av = c2.getNextSource() == null ? c2.getNextTarget() : c2.getNextSource();
            Node w2 = e2av.source();
            // Only c2 has one: its own source against its neighbour source, the opposite argument
            // order to the case above.
            return this.positionCmp.compare(n2, w2);
        }

        // else : both normal, compare the targets
        if ((second = this.positionCmp.compare(n1a, n2a)) != 0) {
            return second;
        }

        // targets tied: break ties for that
        third = this.fallbackCmp.compare(c1, c2);
        if (third != 0) {
            return third;
        } else {
            second = this.chainCmp.compare(c1, c2);
            if (second != 0) {
                return second;
            }
        }

        // still tied: decide by edge index
        return ArraySorter.compare(c1.index(), c2.index());
    }
}
