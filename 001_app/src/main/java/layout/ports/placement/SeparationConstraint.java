/*
 * Computes the weight between two nodes from their side profiles, margins and spacings, measuring
 * the top of p1Cursor's box against the bottom of verticalCursor's box. layer() must run before
 * weight(), because it caches the LabelMath that weight() hands to SpacingCalculator; process()
 * does nothing. When both nodes are present and need separation, computeSpacing measures the gap
 * between widened absolute profiles; otherwise the result is the largest profile overhang or
 * margin, which is at least zero.
 */
package layout.ports.placement;

import app.geom.SideProfile;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.Spacing;

/**
 * Layering strategy that enforces minimum separation distances between nodes.
 *
 * <p>Uses {@link SpacingCalculator} to determine whether adjacent positioned
 * nodes need extra separation, based on label margins and interval gaps.
 * Supports an optional allow-overlap mode.</p>
 */
class SeparationConstraint implements LayeringStrategy {

    /**
     * Must be set by layer() before weight() runs, because needsSeparation calls getAttributes()
     * on it for any two non-null nodes.
     */
    private LabelMath compactor;
    /**
     * Passed to needsSeparation, where it lets a node whose info kind is 0 count as marked.
     */
    private boolean allowOverlap;

    /** Returns whether the allow-overlap mode is enabled. */
    public boolean isAllowOverlap() {
        return allowOverlap;
    }

    /** Sets whether the allow-overlap mode is enabled. */
    public void setAllowOverlap(boolean allowOverlap) {
        this.allowOverlap = allowOverlap;
    }

    public void layer(LayoutGraph graph, Rows nodes, NodeEdgeInfoProvider info) {
        compactor = LabelMath.forGraph(graph);
    }

    public void process(LayoutGraph graph, Rows nodes, NodeEdgeInfoProvider info) {
    }

    public double weight(LayoutGraph graph, Row nodes, NodeEdgeInfoProvider info, Node verticalCursor, Node p1Cursor) {
        boolean debug = Config2.X;
        if (verticalCursor != null && p1Cursor != null) {
            PortInfo ni2 = info.getNodeInfo(p1Cursor);
            NodeLayout box2 = graph.nodeBoxOf(p1Cursor);
            PortInfo ni1 = info.getNodeInfo(verticalCursor);
            NodeLayout box1 = graph.nodeBoxOf(verticalCursor);
            // Only segment 3 of p1Cursor and segment 1 of verticalCursor take part here; either
            // one may be null.
            SideProfile range2 = ni2.getSegment(3);
            SideProfile range1 = ni1.getSegment(1);
            // If needsSeparation holds, the computeSpacing result is returned directly instead of
            // the overhang maximum built below.
            if (SpacingCalculator.needsSeparation(graph, info, verticalCursor, p1Cursor, allowOverlap, compactor)) {
                return computeSpacing(verticalCursor, p1Cursor, graph, info);
            }
            double maxWeight = 0.0;
            if (range2 != null) {
                double x2 = box2.getX();
                double y2 = box2.getY();
                // A profile whose minimum coordinate is -8 contributes 8; a non-negative minimum
                // adds nothing, since maxWeight starts at 0.
                maxWeight = Math.max(maxWeight, -range2.getMinCoordinate());
                if (range1 != null) {
                    // Moves both profiles into absolute coordinates by their box positions before
                    // the gap is measured; the reverse shifts below must undo exactly these
                    // offsets in x and y.
                    range2.shiftRange(x2);
                    range2.shiftCoordinate(y2);
                    double y1 = box1.getY();
                    double x1 = box1.getX();
                    // Overhang of verticalCursor's profile past its box height; for example, a
                    // maximum of 40 with a height of 30 gives 10.
                    maxWeight = Math.max(maxWeight, range1.getMaxCoordinate() - box1.getHeight());
                    range1.shiftRange(x1);
                    range1.shiftCoordinate(y1);
                    double gap = range1.gapTo(range2);
                    // A gap of Double.MAX_VALUE is skipped. Otherwise, with box1's bottom at 30,
                    // box2's top at 50 and a gap of 15, the candidate is 50 - 30 - 15 = 5.
                    if (gap != Double.MAX_VALUE) {
                        maxWeight = Math.max(maxWeight, box2.getY() - (box1.getY() + box1.getHeight()) - gap);
                    }
                    // shift both intervals back to their original position
                    range1.shiftCoordinate(-y1);
                    range1.shiftRange(-x1);
                    range2.shiftCoordinate(-y2);
                    range2.shiftRange(-x2);
                    if (!debug) {
                        return maxWeight;
                    }
                }
            }
            // Reached when p1Cursor has no segment 3 profile, so only verticalCursor's overhang
            // counts.
            if (range1 != null) {
                maxWeight = Math.max(maxWeight, range1.getMaxCoordinate() - box1.getHeight());
            }
            return maxWeight;
        }
        // At least one node is null here; each node that is present adds its margin size and
        // profile overhang, and two nulls give 0.
        double maxWeight = 0.0;
        if (p1Cursor != null) {
            PortInfo ni2 = info.getNodeInfo(p1Cursor);
            NodeLayout box2 = graph.nodeBoxOf(p1Cursor);
            SideProfile range2 = ni2.getSegment(3);
            if (ni2.getMargin() != null) {
                maxWeight = Math.max(maxWeight, ni2.getMargin().getSize());
            }
            if (range2 != null) {
                maxWeight = Math.max(maxWeight, -range2.getMinCoordinate());
            }
        }
        if (verticalCursor != null) {
            PortInfo ni1 = info.getNodeInfo(verticalCursor);
            NodeLayout box1 = graph.nodeBoxOf(verticalCursor);
            SideProfile range1 = ni1.getSegment(1);
            if (ni1.getMargin() != null) {
                maxWeight = Math.max(maxWeight, ni1.getMargin().getSize());
            }
            if (range1 != null) {
                maxWeight = Math.max(maxWeight, range1.getMaxCoordinate() - box1.getHeight());
            }
        }
        return maxWeight;
    }

    /**
     * Returns box2's top minus box1's bottom minus the gap between the widened absolute profiles,
     * or -Double.MAX_VALUE when gapTo yields Double.MAX_VALUE.
     */
    private double computeSpacing(Node verticalCursor, Node p1Cursor, LayoutGraph graph, NodeEdgeInfoProvider info) {
        boolean debug = Config2.X;
        NodeLayout box1 = graph.nodeBoxOf(verticalCursor);
        NodeLayout box2 = graph.nodeBoxOf(p1Cursor);
        PortInfo ni2 = info.getNodeInfo(p1Cursor);
        SideProfile range2 = ni2.getSegment(3);
        SideProfile range2c;
        if (range2 == null) {
            // Without a profile, a flat one spans the box width at box2's top; box1's counterpart
            // below sits at its bottom edge.
            range2c = new SideProfile(box2.getX(), box2.getX() + box2.getWidth(), box2.getY());
            if (debug) {
                range2c = range2.copy();
                range2c.shiftRange(box2.getX());
                range2c.shiftCoordinate(box2.getY());
            }
        } else {
            // The shifted profiles are never shifted back, so the code works on the result of
            // copy().
            range2c = range2.copy();
            range2c.shiftRange(box2.getX());
            range2c.shiftCoordinate(box2.getY());
        }
        PortInfo ni1 = info.getNodeInfo(verticalCursor);
        SideProfile range1 = ni1.getSegment(1);
        SideProfile range1c;
        if (range1 == null) {
            range1c = new SideProfile(box1.getX(), box1.getX() + box1.getWidth(), box1.getY() + box1.getHeight());
            if (debug) {
                range1c = range1.copy();
                range1c.shiftRange(box1.getX());
                range1c.shiftCoordinate(box1.getY());
            }
        } else {
            range1c = range1.copy();
            range1c.shiftRange(box1.getX());
            range1c.shiftCoordinate(box1.getY());
        }
        Spacing spacing2 = getNodeInfo(ni2);
        // Example: with box2 at x 100, width 40, top 50 and spacing left 5, right 5, top 8, the
        // call becomes extendMin(95, 145, 42).
        double y2 = (box2.getY() - spacing2.top);
        range2c.extendMin(box2.getX() - spacing2.left,
                box2.getX() + box2.getWidth() + spacing2.right, y2);
        Spacing spacing1 = getNodeInfo(ni1);
        double y1 = (box1.getY() + box1.getHeight() + spacing1.bottom);
        range1c.extendMax(box1.getX() - spacing1.left,
                box1.getX() + box1.getWidth() + spacing1.right, y1);
        double min = Math.min(range1c.getMin(), range2c.getMin());
        double max = Math.max(range1c.getMax(), range2c.getMax());
        // Parts of the common span that lie outside a box are filled at that box's vertical centre
        // plus a computeOffset result: upward end points on the left and downward ones on the
        // right, taking the minimum for p1Cursor and the maximum for verticalCursor.
        double y1um = box2.getY() + box2.getHeight() / 2.0;
        if (box2.getX() > min) {
            double offset2 = SpacingCalculator.computeOffset(p1Cursor, graph, true, info, true) + y1um;
            range2c.extendMin(min, box2.getX(), offset2);
        }
        if (max > box2.getX() + box2.getWidth()) {
            double offset2 = SpacingCalculator.computeOffset(p1Cursor, graph, false, info, true) + y1um;
            range2c.extendMin(box2.getX() + box2.getWidth(), max, offset2);
        }
        double y2um = box1.getY() + box1.getHeight() / 2.0;
        if (max > box1.getX() + box1.getWidth()) {
            double offset1 = SpacingCalculator.computeOffset(verticalCursor, graph, false, info, false) + y2um;
            range1c.extendMax(box1.getX() + box1.getWidth(), max, offset1);
        }
        if (min < box1.getX()) {
            double offset1 = SpacingCalculator.computeOffset(verticalCursor, graph, true, info, false) + y2um;
            range1c.extendMax(min, box1.getX(), offset1);
        }
        double gap = range1c.gapTo(range2c);
        if (gap != Double.MAX_VALUE) {
            return box2.getY() - (box1.getY() + box1.getHeight()) - gap;
        } else {
            return -Double.MAX_VALUE;
        }
    }

    /**
     * The node info must be a NodeView; any other PortInfo throws ClassCastException.
     */
    private static Spacing getNodeInfo(PortInfo info) {
        return ((NodeView) info).getContext();
    }
}
