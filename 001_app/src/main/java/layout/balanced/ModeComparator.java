/*
 * Compares arcs, or nodes in one mode, by a per-node int key array, with mode choosing among seven
 * orderings. Two modes chain a node key with port-constraint ranks: one puts the target key first,
 * the other puts the source key first with the ends mirrored. Two modes use a single constraint
 * rank, one compares bare node keys, and two chain a node key with point x coordinates. The static
 * compareMinor and compareMajor turn a port constraint and a point into an int so that constraint
 * kinds fall into separate bands. Equality and hashing rest on the keys array's identity and the
 * mode.
 */
package layout.balanced;

import java.util.Comparator;

import app.config.ArraySorter;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;

class ModeComparator implements Comparator {

    /**
     * These values select the case in compare; any other byte is accepted by the constructor and
     * only fails once compare runs.
     */
    public static final byte MODE_PRIMARY = 0;
    public static final byte MODE_SECONDARY = 1;
    public static final byte MODE_TERTIARY = 2;
    public static final byte MODE_QUATERNARY = 3;
    public static final byte MODE_QUINARY = 4;
    public static final byte MODE_SENARY = 5;
    public static final byte MODE_SEPTENARY = 6;

    /**
     * Indexed by Node.getIndex(); it must be long enough for every node whose arcs or nodes are
     * compared, or compare throws ArrayIndexOutOfBoundsException.
     */
    protected int[] keys;
    protected byte mode;

    /**
     * The array is kept by reference, not copied, so later writes to it change later comparisons.
     */
    public ModeComparator(final int[] keys, final byte mode) {
        super();

        this.keys = keys;
        this.mode = mode;
    }

    @Override
    public int compare(final Object a, final Object b) {
        switch (mode) {
            // Order: target key, then major rank of the source constraint with the arc's target
            // point, then source key, then minor rank of the target constraint with the arc's
            // source point.
            case ModeComparator.MODE_PRIMARY: {
                final Arc ae = (Arc) a;
                final Arc be = (Arc) b;

                // The constraints and points of b are also read from a's graph, so both arcs are
                // expected to belong to the same LayoutGraph.
                final LayoutGraph graph = (LayoutGraph) ae.getGraph();

                // Target node comparison.
                final Node at = ae.getTarget();
                final Node bt = be.getTarget();

                final int ak = keys[at.getIndex()];
                final int bk = keys[bt.getIndex()];

                final int tc = ArraySorter.compare(ak, bk);

                if (tc == 0) {

                    int sc;

                    // The source-end constraint is ranked against the target point; MODE_QUINARY
                    // uses the same pairing on its own.
                    final int as = compareMajor(PortConstraint.sourceConstraintOf(graph,
                            ae), graph.getEdgeTargetPoint(ae));
                    final int bs = compareMajor(PortConstraint.sourceConstraintOf(graph,
                            be), graph.getEdgeTargetPoint(be));

                    sc = ArraySorter.compare(as, bs);

                    if (sc == 0) {
                        // Order by the keys of the source nodes.
                        final Node as2 = ae.getSource();
                        final Node bs2 = be.getSource();
                        final int ask = keys[as2.getIndex()];
                        final int bsk = keys[bs2.getIndex()];

                        sc = ArraySorter.compare(ask, bsk);

                        if (sc == 0) {
                            // Last tiebreak; equal minor ranks return 0, so arcs alike on all four
                            // keys tie.
                            final int at2 = compareMinor(PortConstraint.targetConstraintOf(graph,
                                    ae), graph.getEdgeSourcePoint(ae));
                            final int bt2 = compareMinor(PortConstraint.targetConstraintOf(graph,
                                    be), graph.getEdgeSourcePoint(be));

                            sc = ArraySorter.compare(at2, bt2);

                            return sc;
                        } else {
                            return sc;
                        }
                    }
                    return sc;
                }
                return tc;
            }
            // Mirror of MODE_PRIMARY: source key, then minor rank of the target constraint with
            // the source point, then target key, then major rank of the source constraint with the
            // target point.
            case ModeComparator.MODE_SECONDARY: {
                final Arc ae2 = (Arc) a;
                final Arc be2 = (Arc) b;

                final LayoutGraph graph2 = (LayoutGraph) ae2.getGraph();

                // Source node comparison.
                final Node as2 = ae2.getSource();
                final Node bs2 = be2.getSource();

                final int ask	= keys[as2.getIndex()];
                final int bsk	= keys[bs2.getIndex()];
                final int sc    = ArraySorter.compare(ask, bsk);

                if (sc == 0) {
                    final int as = compareMinor(PortConstraint.targetConstraintOf(graph2,
                            ae2), graph2.getEdgeSourcePoint(ae2));
                    final int bs = compareMinor(PortConstraint.targetConstraintOf(graph2,
                            be2), graph2.getEdgeSourcePoint(be2));
                    final int tc = ArraySorter.compare(as, bs);

                    if (tc == 0) {
                        final int ack	= keys[ae2.getTarget().getIndex()];
                        final int bck	= keys[be2.getTarget().getIndex()];
                        final int tc2   = ArraySorter.compare(ack, bck);

                        if (tc2 == 0) {
                            final int at = compareMajor(PortConstraint.sourceConstraintOf(graph2,
                                    ae2), graph2.getEdgeTargetPoint(ae2));
                            final int bt = compareMajor(PortConstraint.sourceConstraintOf(graph2,
                                    be2), graph2.getEdgeTargetPoint(be2));
                            return ArraySorter.compare(at, bt);
                        } else {
                            return tc2;
                        }
                    } else {
                        return tc;
                    }
                } else {
                    return sc;
                }
            }
            // The only mode that takes nodes; passing arcs here, or nodes to any other mode,
            // throws ClassCastException.
            case ModeComparator.MODE_TERTIARY: {
                final Node an = (Node) a;
                final Node bn = (Node) b;
                return ArraySorter.compare(keys[an.getIndex()], keys[bn.getIndex()]);
            }
            // Uses no keys and only the minor rank decides, so arcs with null constraints or
            // non-strong constraints that are not leading, trailing or first all tie at 0.
            case ModeComparator.MODE_QUATERNARY: {
                final Arc ae3 = (Arc) a;
                final Arc be3 = (Arc) b;

                final LayoutGraph graph3 = (LayoutGraph) ae3.getGraph();

                final int as3 = compareMinor(PortConstraint.targetConstraintOf(graph3,
                        ae3), graph3.getEdgeSourcePoint(ae3));
                final int bs3 = compareMinor(PortConstraint.targetConstraintOf(graph3,
                        be3), graph3.getEdgeSourcePoint(be3));

                return ArraySorter.compare(as3, bs3);
            }
            // Major-rank counterpart of MODE_QUATERNARY; isLast rather than isFirst picks the
            // lowest band.
            case ModeComparator.MODE_QUINARY: {
                final Arc ae4 = (Arc) a;
                final Arc be4 = (Arc) b;

                final LayoutGraph graph4 = (LayoutGraph) ae4.getGraph();

                final int as4 = compareMajor(PortConstraint.sourceConstraintOf(graph4,
                        ae4), graph4.getEdgeTargetPoint(ae4));
                final int bs4 = compareMajor(PortConstraint.sourceConstraintOf(graph4,
                        be4), graph4.getEdgeTargetPoint(be4));

                return ArraySorter.compare(as4, bs4);
            }
            // Target key, then x of the target point, then x of the source point, compared as
            // doubles; y is never read.
            case ModeComparator.MODE_SENARY: {
                final Arc ae5 = (Arc) a;
                final Arc be5 = (Arc) b;

                final LayoutGraph graph5 = (LayoutGraph) ae5.getGraph();
                final Node at2	= ae5.getTarget();
                final Node bt2	= be5.getTarget();
                final int ak2	= keys[at2.getIndex()];
                final int bk2	= keys[bt2.getIndex()];
                final int tc3   = ArraySorter.compare(ak2, bk2);

                if (tc3 == 0) {
                    // Example: with equal target keys, target x values of 12.5 and 40 give a
                    // negative result before any source point is read.
                    final double at = graph5.getEdgeTargetPoint(ae5).x;
                    final double bt = graph5.getEdgeTargetPoint(be5).x;

                    final int tc4 = ArraySorter.compare(at, bt);

                    try {
                        if (tc4 == 0) {
                            final double as5 = graph5.getEdgeSourcePoint(ae5).x;
                            final double bs5 = graph5.getEdgeSourcePoint(be5).x;
                            return ArraySorter.compare(as5, bs5);
                        } else {
                            return tc4;
                        }
                    } catch (final IllegalStateException isx) {
                    	
                        throw isx;
                    }
                } else {
                    return tc3;
                }
            }
            // Mirror of MODE_SENARY: source key, then source x, then target x.
            case ModeComparator.MODE_SEPTENARY: {
                final Arc ae6 = (Arc) a;
                final Arc be6 = (Arc) b;

                final LayoutGraph graph6 = (LayoutGraph) ae6.getGraph();
                final Node as7	= ae6.getSource();
                final Node bs7	= be6.getSource();
                final int ask7	= keys[as7.getIndex()];
                final int bsk7	= keys[bs7.getIndex()];
                final int sc7   = ArraySorter.compare(ask7, bsk7);

                if (sc7 == 0) {
                    final double as8 = graph6.getEdgeSourcePoint(ae6).x;
                    final double bs8 = graph6.getEdgeSourcePoint(be6).x;
                    final int sc8 = ArraySorter.compare(as8, bs8);

                    try {
                        if (sc8 == 0) {
                            final double at8 = graph6.getEdgeTargetPoint(ae6).x;
                            final double bt8 = graph6.getEdgeTargetPoint(be6).x;
                            return ArraySorter.compare(at8, bt8);
                        } else {
                            return sc8;
                        }
                    } catch (final IllegalStateException iusx) {
                        throw iusx;
                    }
                } else {
                    return sc7;
                }
            }
            // Reached only when mode holds a value outside 0 to 6.
            default:
                throw new IllegalStateException("Unknown mode " + mode);
        }
    }

    /**
     * Returns a value suitable for comparing the minor ends of an object.
     * <p>
     * @param portConstraint The label to compare.
     * @param distance       The distances to compare
     * <p>
     * @return An integer suitable for using in a delegating comparator.
     */
    public static final int compareMinor(final PortConstraint portConstraint,
            final Distance distance) {
        // A null constraint ranks 0, the same as a non-strong constraint of no special kind, so
        // the two cannot be told apart.
        if (portConstraint == null) {
            return 0;
        } else {
            final int a2;
            final int b2;
            try {
                // Coordinates count only for strong constraints and are truncated toward zero by
                // the int cast, so x values of 2.9 and 2.1 both give 2.
                a2 = portConstraint.isStrong() ? (int)distance.x : 0;
            } catch (final IllegalStateException isx) {
                throw isx;
            }

            try {
                b2 = portConstraint.isStrong() ? (int)distance.y	: 0;
            } catch (final IllegalStateException isx) {
                throw isx;
            }

            // Bands, assuming coordinates stay within 10000: first gives -20000 - x, trailing
            // -10000 + y, plain x, leading 10000 - y. Leading is tested first, then trailing, then
            // first. Example: strong leading at y 30 gives 9970 and strong first at x 5 gives
            // -20005, so first sorts before leading.
            if (portConstraint.isLeading()) {
                return 10000 - b2;
            } else {
                try {
                    if (portConstraint.isTrailing()) {
                        return -10000 + b2;
                    }
                } catch (final IllegalStateException isx) {
                    throw isx;
                }
            }

            try {
                if (portConstraint.isFirst()) {
                    return -20000 - a2;
                }
            } catch (final IllegalStateException isx) {
                throw isx;
            }

            return a2;
        }
    }

    /**
     * Returns a value suitable for comparing the major ends of an object.
     * <p>
     * @param portConstraint The label to compare.
     * @param distance       The distances to compare
     * <p>
     * @return An integer suitable for using in a delegating comparator.
     */
    public static final int compareMajor(final PortConstraint portConstraint,
            final Distance distance) {
        // Same null rule and truncation as compareMinor.
        if (portConstraint == null) {
            return 0;
        } else {
            final int a2;
            final int b2;
            try {
                a2 = portConstraint.isStrong() ? (int)distance.x : 0;
            } catch (final IllegalStateException isx) {
                throw isx;
            }

            try {
                b2 = portConstraint.isStrong() ? (int)distance.y	: 0;
            } catch (final IllegalStateException isx) {
                throw isx;
            }

            // Bands: last gives -20000 - x, trailing -10000 - y, plain x, leading 10000 + y;
            // inside the leading and trailing bands the sign of y is flipped compared with
            // compareMinor. Example: strong leading at y 30 gives 10030 here but 9970 there.
            if (portConstraint.isLeading()) {
                return 10000 + b2;
            } else {
                try {
                    if (portConstraint.isTrailing()) {
                        return -10000 - b2;
                    }
                } catch (final IllegalStateException isx) {
                    throw isx;
                }
            }

            try {
                // isLast, not isFirst, selects the lowest band, and only after leading and
                // trailing were ruled out.
                if (portConstraint.isLast()) {
                    return -20000 - a2;
                }
            } catch (final IllegalStateException isx) {
                throw isx;
            }

            return a2;
        }
    }

    /**
     * Two comparators are equal when they share the very same keys array object and the same mode;
     * arrays with equal contents but different identity are unequal.
     */
    @Override
    public boolean equals(final Object o) {
        try {
            if (o instanceof ModeComparator) {
            } else {
                return false;
            }
        } catch (final IllegalStateException isx) {
            throw isx;
        }

        try {
            if (this == o) {
                return true;
            } else if (keys == ((ModeComparator) o).keys && mode == ((ModeComparator) o).mode) {
                return true;
            } else {
                return false;
            }
        } catch (final IllegalStateException isx) {
            throw isx;
        }
    }

    @Override
    public int hashCode() {
        // An array's hashCode is identity-based, which matches equals; the mode is folded in with
        // the usual 31 multiplier.
        int result;
        result = keys != null ? keys.hashCode() : 0;
        result = 31 * result + mode;
        return result;
    }

}
