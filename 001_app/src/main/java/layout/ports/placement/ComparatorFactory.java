/*
 * Turns a layered graph into per-arc ordering keys and packages them as comparators.
 * createFromLayers walks every row and fills rank and index per node. For each outgoing arc it
 * stores a side code for the source port constraint in sign, and columns for strong constraints in
 * column; incoming arcs fill altSign and altColumn from their target constraints. create wraps the
 * rank, index, sign and column arrays in comparator kinds chosen by byteMode and orderMode, and
 * the create*Comparator methods combine them. compareSafely reports a tie for arcs touching nodes
 * with negative level unless they carry an active port constraint.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Factory for edge comparators that compare arcs by the rank and the position
 * of their nodes, by the side of their port constraints and by the column of
 * their ports at the source and at the target node.
 */
final class ComparatorFactory {
    /**
     * Compares by the rank array, which holds the row number of each node.
     */
    private final Comparator leftComparator;
    /**
     * Compares by the index array, which holds each node's position within its row.
     */
    private final Comparator rightComparator;
    /**
     * Compares source-side codes from the sign array.
     */
    private final Comparator signComparator;
    /**
     * Compares target-side codes from the altSign array.
     */
    private final Comparator altComparator;
    /**
     * Compares source-side columns from the column array.
     */
    private final Comparator columnComparator;
    /**
     * Compares target-side columns from the altColumn array.
     */
    private final Comparator fallbackComparator;
    /**
     * Row number per node index; the constructor keeps the caller's array itself, so later writes
     * to it are seen by every comparator built here.
     */
    private final int[] ranks;

    /**
     * Values of byteMode; BYTE_SIGNED and any value not matched in create all select
     * SignedByteComparator.
     */
    public static final byte BYTE_ORDER = 0;
    public static final byte BYTE_SIGNED = 1;
    public static final byte BYTE_ORDER2 = 2;
    public static final byte BYTE_KEY = 3;
    /**
     * Values of orderMode; ORDER_DEFAULT and any value not matched in create all select ForceBase.
     */
    public static final byte ORDER_DEFAULT = 0;
    public static final byte ORDER_POSITIVE_FIRST = 1;
    public static final byte ORDER_INDEX = 3;

    /**
     * sign and altSign always get the same comparator kind, and so do column and altColumn, so
     * source keys and target keys are compared in the same way.
     */
    public static ComparatorFactory create(
            int[] rank, int[] index,
            byte[] sign, int[] column,
            byte[] altSign, int[] altColumn,
            byte byteMode, byte orderMode) {
        Comparator left = new IndexOrderComparator(rank);
        Comparator sign1;
        Comparator sign2;
        switch (byteMode) {
            case BYTE_ORDER:
                sign1 = new ByteOrderComparator(sign);
                sign2 = new ByteOrderComparator(altSign);
                break;
            case BYTE_ORDER2:
                sign1 = new ByteRankComparator(sign);
                sign2 = new ByteRankComparator(altSign);
                break;
            case BYTE_KEY:
                sign1 = new ByteKeyComparator(sign);
                sign2 = new ByteKeyComparator(altSign);
                break;
            default:
                sign1 = new SignedByteComparator(sign);
                sign2 = new SignedByteComparator(altSign);
                break;
        }
        final Comparator column1;
        final Comparator column2;
        switch (orderMode) {
            case ORDER_POSITIVE_FIRST:
                column1 = new PositiveFirstComparator(column);
                column2 = new PositiveFirstComparator(altColumn);
                break;
            case ORDER_INDEX:
                column1 = new IndexComparator(column);
                column2 = new IndexComparator(altColumn);
                break;
            default:
                column1 = new ForceBase(column);
                column2 = new ForceBase(altColumn);
                break;
        }
        Comparator right = new SignedIndexComparator(index);
        return new ComparatorFactory(rank, left, right, sign1, column1, sign2, column2);
    }

    /**
     * Side codes written to sign and altSign; NONE marks an arc end without an active port
     * constraint.
     */
    public static final byte NONE = -2, LEFT = -1, CENTER = 0, RIGHT = 1;

    /**
     * rank and index must be supplied with a slot per node index, because only the four per-arc
     * arrays are created when null.
     */
    public static ComparatorFactory createFromLayers(
            LayoutGraph graph, Rows scheme, NodeEdgeInfoProvider context,
            final int[] rank, final int[] index,
            byte[] sign,
            int[] column,
            byte[] altSign,
            int[] altColumn,
            byte byteMode, byte orderMode) {
        // Scratch array for sorting one node's group; a group holds at most the node's out- or
        // in-degree arcs, so edgeCount entries always suffice and only the first size entries are
        // sorted.
        Arc[] all = new Arc[graph.edgeCount()];
        final List upperLeft = new ArrayList(31);
        final List lowerLeft = new ArrayList(31);
        final List center = new ArrayList(31);
        // Four PortPositionComparator variants from the two flags; the first-flag-true pair sorts
        // source groups, the false pair sorts target groups.
        final Comparator upperCenterComparator = new PortPositionComparator(graph, true, true);
        final Comparator upperSideComparator = new PortPositionComparator(graph, true, false);
        final Comparator lowerCenterComparator = new PortPositionComparator(graph, false, true);
        final Comparator lowerSideComparator = new PortPositionComparator(graph, false, false);
        if (sign == null) {
            sign = new byte[graph.edgeCount()];
        }
        // Filled with NONE even when passed in, so codes left from an earlier use are cleared;
        // column arrays are not reset, so arcs without a strong constraint keep their old column
        // value, or 0 in a new array.
        Arrays.fill(sign, NONE);
        if (column == null) {
            column = new int[graph.edgeCount()];
        }
        if (altSign == null) {
            altSign = new byte[graph.edgeCount()];
        }
        Arrays.fill(altSign, NONE);
        if (altColumn == null) {
            altColumn = new int[graph.edgeCount()];
        }
        // The loop counter r becomes the rank of every node in that row.
        for (int r = 0; r < scheme.size(); ++r) {
            Row row = scheme.get(r);
            int i = 0;
            // The row's slot chain is followed through getPrev until null, and i counts nodes in
            // that walk order.
            for (Slot slot = row.getNodes().firstSlot(); slot != null; slot = slot.getPrev()) {
                Node node = (Node) slot.getValue();
                int ri = node.getIndex();
                rank[ri] = r;
                index[ri] = i;
                // The three lists are shared across nodes and must be emptied before each node's
                // arcs are grouped.
                upperLeft.clear();
                lowerLeft.clear();
                center.clear();
                // step between two distinct port coordinates
                final int in = node.getDegree() + 1;
                for (Arc arc = node.getFirstOut(); arc != null; arc = arc.getNextOut()) {
                    final int ai = arc.getIndex();
                    EdgeDirection info = context.getEdgeInfo(arc);
                    PortConstraint constraint = info.getSourcePortConstraint();
                    // A weak constraint only sets a side code; only strong ones are grouped below
                    // and get a column.
                    if (constraint == null || !constraint.isActive()) {
                        sign[ai] = NONE;
                    } else if (!constraint.isStrong()) {
                        if (constraint.isFirst()) {
                            sign[ai] = RIGHT;
                        } else if (constraint.isLast()) {
                            sign[ai] = LEFT;
                        } else {
                            sign[ai] = CENTER;
                        }
                    } else if (constraint.isFirst()) {
                        sign[ai] = RIGHT;
                        upperLeft.add(arc);
                    } else if (constraint.isLast()) {
                        sign[ai] = LEFT;
                        lowerLeft.add(arc);
                    } else {
                        sign[ai] = CENTER;
                        center.add(arc);
                    }
                }
                // old starts below every coordinate, so the first arc always opens a column.
                // Example with step 4 and sorted x values 5, 5, 9: the columns are 4, 4, 8, so
                // arcs at the same coordinate share a column.
                if (upperLeft.size() > 0) {
                    upperLeft.toArray(all);
                    ArraySorter.sort(all, 0, upperLeft.size(), upperSideComparator);
                    int col = 0;
                    double old = -Double.MAX_VALUE;
                    for (int j = 0; j < upperLeft.size(); ++j) {
                        Arc arc = all[j];
                        double val = graph.getEdgeSourcePoint(arc).x;
                        if (val != old) {
                            old = val;
                            col += in;
                        }
                        column[arc.getIndex()] = col;
                    }
                }
                if (lowerLeft.size() > 0) {
                    lowerLeft.toArray(all);
                    // Sorted with the same comparator as the first group but numbered from the
                    // last sorted arc backwards.
                    ArraySorter.sort(all, 0, lowerLeft.size(), upperSideComparator);
                    int col = 0;
                    double old = -Double.MAX_VALUE;
                    for (int j = lowerLeft.size() - 1; j >= 0; --j) {
                        Arc arc = all[j];
                        double val = graph.getEdgeSourcePoint(arc).x;
                        if (val != old) {
                            old = val;
                            col += in;
                        }
                        column[arc.getIndex()] = col;
                    }
                }
                if (center.size() > 0) {
                    center.toArray(all);
                    // Centered arcs use the center comparator and the y coordinate of the source
                    // point, numbered from the end.
                    ArraySorter.sort(all, 0, center.size(), upperCenterComparator);
                    int col = 0;
                    double old = -Double.MAX_VALUE;
                    for (int j = center.size() - 1; j >= 0; --j) {
                        Arc arc = all[j];
                        double val = graph.getEdgeSourcePoint(arc).y;
                        if (val != old) {
                            old = val;
                            col += in;
                        }
                        column[arc.getIndex()] = col;
                    }
                }
                // Emptied again so the incoming arcs of the same node can reuse the lists.
                upperLeft.clear();
                lowerLeft.clear();
                center.clear();
                // Mirrors the outgoing pass for the target end, writing altSign and altColumn from
                // the target constraint and target point.
                for (Arc arc = node.getFirstIn(); arc != null; arc = arc.getNextIn()) {
                    final int ai = arc.getIndex();
                    EdgeDirection info = context.getEdgeInfo(arc);
                    PortConstraint constraint = info.getTargetPortConstraint();
                    if (constraint == null || !constraint.isActive()) {
                        altSign[ai] = NONE;
                    } else if (!constraint.isStrong()) {
                        if (constraint.isFirst()) {
                            altSign[ai] = RIGHT;
                        } else if (constraint.isLast()) {
                            altSign[ai] = LEFT;
                        } else {
                            altSign[ai] = CENTER;
                        }
                    } else if (constraint.isFirst()) {
                        altSign[ai] = RIGHT;
                        upperLeft.add(arc);
                    } else if (constraint.isLast()) {
                        altSign[ai] = LEFT;
                        lowerLeft.add(arc);
                    } else {
                        altSign[ai] = CENTER;
                        center.add(arc);
                    }
                }
                // On this side the first group is numbered from the end and the second from the
                // start, the reverse of the source pass.
                if (upperLeft.size() > 0) {
                    upperLeft.toArray(all);
                    ArraySorter.sort(all, 0, upperLeft.size(), lowerSideComparator);
                    int col = 0;
                    double old = -Double.MAX_VALUE;
                    for (int j = upperLeft.size() - 1; j >= 0; --j) {
                        Arc arc = all[j];
                        double val = graph.getEdgeTargetPoint(arc).x;
                        if (val != old) {
                            old = val;
                            col += in;
                        }
                        altColumn[arc.getIndex()] = col;
                    }
                }
                if (lowerLeft.size() > 0) {
                    lowerLeft.toArray(all);
                    ArraySorter.sort(all, 0, lowerLeft.size(), lowerSideComparator);
                    int col = 0;
                    double old = -Double.MAX_VALUE;
                    for (int j = 0; j < lowerLeft.size(); ++j) {
                        Arc arc = all[j];
                        double val = graph.getEdgeTargetPoint(arc).x;
                        if (val != old) {
                            old = val;
                            col += in;
                        }
                        altColumn[arc.getIndex()] = col;
                    }
                }
                // Centered target arcs are keyed by the y coordinate of the target point.
                if (center.size() > 0) {
                    center.toArray(all);
                    ArraySorter.sort(all, 0, center.size(), lowerCenterComparator);
                    int col = 0;
                    double old = -Double.MAX_VALUE;
                    for (int j = center.size() - 1; j >= 0; --j) {
                        Arc arc = all[j];
                        double val = graph.getEdgeTargetPoint(arc).y;
                        if (val != old) {
                            old = val;
                            col += in;
                        }
                        altColumn[arc.getIndex()] = col;
                    }
                }
                // Advanced once per node, giving consecutive positions 0, 1, 2 along the walk.
                i++;
            }
        }
        return ComparatorFactory.create(rank, index, sign, column, altSign, altColumn, byteMode, orderMode);
    }

    /**
     * Takes ready-made comparators; element becomes the index comparator, comparator the source
     * column, signum2 the target side and column2 the target column.
     */
    public static ComparatorFactory of(final int[] rank, Comparator left, Comparator element, Comparator signum, Comparator comparator, Comparator signum2, Comparator column2) {
        return new ComparatorFactory(rank, left, element, signum, comparator, signum2, column2);
    }

    /**
     * create passes its comparators in the order rank, index, source side, source column, target
     * side, target column, matching this parameter order.
     */
    private ComparatorFactory(final int[] rank, Comparator left, Comparator element, Comparator signum, Comparator comparator, Comparator signum2, Comparator column2) {
        this.leftComparator = left;
        this.ranks = rank;
        this.rightComparator = element;
        this.signComparator = signum;
        this.altComparator = signum2;
        this.columnComparator = comparator;
        this.fallbackComparator = column2;
    }

    /**
     * Creates a comparator that uses the position in the row, the port side and
     * the port column; at the source ports if the flag is set, else at the target ports.
     */
    public Comparator createRowComparator(boolean edgeLevel) {
        // Both variants use ranks and the index comparator but not the rank comparator; true picks
        // the source-side comparators and false the target-side ones.
        return edgeLevel ? (Comparator) new SourceRankComparator(ranks, rightComparator, signComparator, columnComparator) : new RowComparator(ranks, rightComparator, altComparator, fallbackComparator);
    }

    /**
     * Creates a comparator over all stored comparators that also takes the given
     * edge info provider into account.
     */
    public Comparator createFullComparator(boolean edgeLevel, NodeEdgeInfoProvider context) {
        // Both variants get all six comparators plus context; true lists the source-side pair
        // before the target-side pair and false lists the target-side pair first.
        return edgeLevel ? (Comparator) new SequenceEdgeComparator(ranks, leftComparator, rightComparator, signComparator, columnComparator, altComparator, fallbackComparator, context) : new CompoundComparator(ranks, leftComparator, rightComparator, altComparator, fallbackComparator, signComparator, columnComparator, context);
    }

    /**
     * Creates a comparator over all stored comparators.
     */
    public Comparator createAltComparator(boolean edgeLevel) {
        // Same comparator order as createFullComparator, without an edge info provider.
        return edgeLevel ? (Comparator) new TargetRankComparator(ranks, leftComparator, rightComparator, signComparator, columnComparator, altComparator, fallbackComparator) : new EdgeOrderComparator(ranks, leftComparator, rightComparator, altComparator, fallbackComparator, signComparator, columnComparator);
    }

    /**
     * Compares two arcs using the given comparator, but returns 0 if one of them
     * has an endpoint with a negative level and carries no non-empty port constraint.
     */
    private static int compareGuarded(Arc a, Arc b, Comparator cmp, final int[] level, NodeEdgeInfoProvider info) {
        // Since && binds tighter than ||, the result is a tie when either arc has a negative-level
        // endpoint and no active constraint. Example: a's source has level -1 and a has no
        // constraint, so 0 is returned without calling cmp.
        if (isUnreachable(a, level) && !hasBlockingConstraint(a, info) || isUnreachable(b, level) && !hasBlockingConstraint(b, info)) {
            return 0;
        }
        return cmp.compare(a, b);
    }

    private static boolean isUnreachable(Arc arc, final int[] level) {
        // Indexed by node index, so level needs an entry for both endpoints of the arc.
        return level[arc.getSource().getIndex()] < 0 || level[arc.getTarget().getIndex()] < 0;
    }

    private static boolean hasBlockingConstraint(Arc arc, NodeEdgeInfoProvider info) {
        // A null provider or a missing edge info counts as having no constraint.
        if (info == null || info.getEdgeInfo(arc) == null) {
            return false;
        }
        EdgeDirection edge = info.getEdgeInfo(arc);
        PortConstraint src = edge.getSourcePortConstraint();
        PortConstraint tgt = edge.getTargetPortConstraint();
        // The double negation leaves isActive unchanged, so this is true when either end has a
        // non-null active constraint, whether strong or weak.
        return src != null && !!src.isActive() || tgt != null && !!tgt.isActive();
    }

    /**
     * Package-visible access to the guarded comparison.
     */
    static int compareSafely(Arc a, Arc b, Comparator cmp, final int[] rank, NodeEdgeInfoProvider info) {
        // The rank argument serves as the level array of the guard.
        return compareGuarded(a, b, cmp, rank, info);
    }
}
