package layout.ports.placement;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.Slot;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import app.layout2.Spacing;

/**
 * Static utility for computing port offsets and node separation distances.
 *
 * <p>Also determines whether two adjacent nodes require minimum
 * separation based on marker state and side counts.</p>
 */
class SpacingCalculator {

    /**
     * Used whenever a node has no margin.
     */
    private static final double DEFAULT_SPACING = 10.0;

    /**
     * Computes the extreme x coordinate of the edge end points at the given node.
     *
     * @param node node to compute offset for
     * @param graph graph
     * @param upward selects the upper or lower end points
     * @param info edge info map
     * @param useMin true for the minimum, false for the maximum
     * @return the computed offset value
     */
    static double computeOffset(Node node, LayoutGraph graph, boolean upward, NodeEdgeInfoProvider info, boolean useMin) {
        boolean debug = Config2.X;
        // Starting at 0 means a minimum never exceeds 0 and a maximum never drops below 0. For
        // example, all points at x 5 with useMin still give 0.
        double result = 0.0;
        Slot cell = info.getNodeInfo(node).getSlot();
        ArcIterator cursor = null;
        while (cell != null) {
            Arc arc = (Arc) cell.getValue();
            Node source = arc.getSource();
            if (debug) {
                cursor = source.newReverseCursor();
                break;
            }
            boolean atSource = source == node;
            Distance dist = atSource ? graph.getEdgeSourcePoint(arc) : graph.getEdgeTargetPoint(arc);
            EdgeDirection edgeInfo = info.getEdgeInfo(arc);
            PortConstraint constraint = (atSource) ? edgeInfo.getSourcePortConstraint() : edgeInfo.getTargetPortConstraint();
            boolean constrained = constraint != null && (constraint.isFirst() || constraint.isLast());
            // Ends with an up or down constraint count on that constrained side. Unconstrained
            // ends count as upper when y is negative, so y 0 counts as lower.
            if ((constrained && (constraint.isFirst() && upward || constraint.isLast() && !upward)) || (!constrained && ((dist.getY() < 0.0) == upward))) {
                result = (useMin) ? Math.min(result, dist.getX()) : Math.max(result, dist.getX());
            }
            cell = cell.getPrev();
        }
        if (cursor == null) {
            // Second pass: upward reads target points through the edge cursor, otherwise source
            // points through the reverse cursor. These edges count regardless of side.
            cursor = upward ? node.newEdgeCursor() : node.newReverseCursor();
        }
        while (cursor.hasCurrent()) {
            double d = upward ? graph.getEdgeTargetPoint(cursor.getNode()).getX() : graph.getEdgeSourcePoint(cursor.getNode()).getX();
            result = (useMin) ? Math.min(result, d) : Math.max(result, d);
            cursor.next();
            if (debug) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns whether two adjacent nodes need extra separation.
     *
     * @param graph graph
     * @param info edge info
     * @param first first node
     * @param second second node
     * @param allowOverlap whether allow overlap
     * @param labels label math
     * @return {@code true} if separation required
     */
    static boolean needsSeparation(LayoutGraph graph, NodeEdgeInfoProvider info, Node first, Node second, boolean allowOverlap, LabelMath labels) {
        // A missing neighbour never needs separation.
        if (first == null || second == null) {
            return false;
        }
        Attributes attributes = labels.getAttributes();
        // A node is marked when the label attributes hold a value for it, or when overlap is
        // allowed and its side count is 0.
        boolean firstMarked = (attributes != null && attributes.get(first) != null) || allowOverlap && isPrimary(first, info);
        boolean secondMarked = (attributes != null && attributes.get(second) != null) || allowOverlap && isPrimary(second, info);
        // Separation is needed only when both nodes are marked and their widened extents do not
        // overlap.
        return firstMarked && secondMarked && !overlaps(graph, info, first, second, labels);
    }

    /**
     * Checks whether the extents of two nodes, widened by their spacing, overlap.
     *
     * @param graph graph
     * @param info edge info
     * @param first first node
     * @param second second node
     * @param labels label math for spacing values
     * @return {@code true} if the extents overlap
     */
    private static boolean overlaps(LayoutGraph graph, NodeEdgeInfoProvider info, Node first, Node second, LabelMath labels) {
        if (first == null || second == null) {
            return false;
        }
        double gap = gapBetween(first, second, info, labels);
        Spacing firstSpacing = getNodeLayout(first, info);
        Spacing secondSpacing = getNodeLayout(second, info);
        // Only the first node is widened by the gap. Example: y 0, height 10, spacing 2 each side,
        // gap 5 gives -7 to 17.
        double firstStart = graph.getNodeY(first) - firstSpacing.left - gap;
        double secondStart = graph.getNodeY(second) - secondSpacing.left;
        double firstEnd = graph.getNodeY(first) + graph.getNodeHeight(first) + firstSpacing.right + gap;
        double secondEnd = graph.getNodeY(second) + graph.getNodeHeight(second) + secondSpacing.right;
        // Ranges are half-open, so extents that only touch do not overlap.
        return firstStart <= secondStart && secondStart < firstEnd || secondStart <= firstStart && firstStart < secondEnd;
    }

    /**
     * Extracts the spacing of a node from its node info.
     *
     * @param node node to query
     * @param info edge info map
     * @return spacing of the node
     */
    private static Spacing getNodeLayout(Node node, NodeEdgeInfoProvider info) {
        return ((NodeView) info.getNodeInfo(node)).getContext();
    }

    /**
     * Determines the spacing requirement between two adjacent nodes.
     *
     * @param first first node
     * @param second second node
     * @param info edge info map
     * @param labels label math (may be {@code null})
     * @return spacing gap
     */
    private static double gapBetween(Node first, Node second, NodeEdgeInfoProvider info, LabelMath labels) {
        PortInfo firstInfo = info.getNodeInfo(first);
        PortInfo secondInfo = info.getNodeInfo(second);
        // Both side counts 0: the larger margin wins. Only one is 0: that node's margin is used.
        // Neither is 0: the label spacing, or 0 when labels is null.
        if (firstInfo.getKind() == 0 && secondInfo.getKind() == 0) {
            return Math.max(orDefault(firstInfo.getMargin()), orDefault(secondInfo.getMargin()));
        }
        if (firstInfo.getKind() == 0) {
            return orDefault(firstInfo.getMargin());
        }
        if (secondInfo.getKind() == 0) {
            return orDefault(secondInfo.getMargin());
        }
        return labels == null ? 0.0 : labels.getSpacing();
    }

    /**
     * Returns whether the given node has node info with a side count of zero.
     *
     * @param node node to check
     * @param info edge info map
     * @return {@code true} if the side count is zero
     */
    private static boolean isPrimary(Node node, NodeEdgeInfoProvider info) {
        PortInfo nodeInfo = info.getNodeInfo(node);
        // Missing node info counts as not primary.
        return nodeInfo != null && nodeInfo.getKind() == 0;
    }

    /**
     * Returns the margin size or the default spacing.
     *
     * @param margin margin (may be {@code null})
     * @return margin size or {@link #DEFAULT_SPACING}
     */
    private static double orDefault(Margin margin) {
        return margin == null ? DEFAULT_SPACING : margin.getSize();
    }
}
