package app.graph.route;

import app.layout.chart.OrthogonalBase;
import java.util.ArrayList;

/**
 * Orthogonal geometry that delegates to a {@link NodeBox}.
 */
class NodeGeometry extends OrthogonalBase {

    /**
     * The node this <code>NodeGeometry</code> instance belongs to.
     */
    private final NodeBox node;

    /**
     * Constructs the geometry for the given node box.
     */
    NodeGeometry(final NodeBox node, final boolean isVertical) {
        // Vertical geometry of a node in state 0 is fixed at construction. Horizontal geometry is
        // never fixed here, and a later state change does not update the flag.
        super(isVertical);
        this.node = node;

        if (isVertical && node.getState() == 0) {
            setFixed(true);
        }
    }

    /**
     * Constructs the geometry for the given node box.
     * @param node The node box this <code>NodeGeometry</code> delegates to.
     * @param list The list passed to {@code setList}.
     */
    NodeGeometry(final NodeBox node, final boolean isVertical, final ArrayList list) {
        // The list is applied after the fixed flag has been settled.
        this(node, isVertical);
        setList(list);
    }

    NodeBox getNode() {
        return node;
    }

    /**
     * Returns whether the state of the node box is 2.
     *
     * @return Whether this <code>NodeGeometry</code> is pinned.
     */
    public boolean isPinned() {
        // Only state 2 counts as pinned. State 0 fixes vertical geometry instead, so pinned and
        // fixed are separate conditions.
        return node.getState() == 2;
    }

    /* START OF DELEGATE METHODS */

    @Override
    protected double getOuterMargin() {
        // The base's min and max values come from the node's width and height, and its centre from
        // the node's depth.
        return node.getWidth();
    }

    @Override
    protected double getInnerMargin() {
        return node.getHeight();
    }

    @Override
    protected double getChannelSpacing() {
        return node.getDepth();
    }

    @Override
    protected double getBendPenalty() {
        // The side, centre, mid, start and end getters read the node's box on every call, so they
        // follow changes to the box.
        return node.getBox().getLeft();
    }

    @Override
    protected double getPortOffset() {
        return node.getBox().getRight();
    }

    @Override
    protected double getTurnPenalty() {
        return node.getBox().getTop();
    }

    @Override
    protected double getMinSegment() {
        return node.getBox().getBottom();
    }

    @Override
    protected double getDefaultMinSegment() {
        return this.node.getBox().getCentreX();
    }

    @Override
    protected double getCrossingPenalty() {
        return this.node.getBox().getCentreY();
    }

    @Override
    protected double getSearchLimit() {
        return this.node.getBox().getMidX();
    }

    @Override
    protected double getCornerRadius() {
        return this.node.getBox().getMidY();
    }

    @Override
    protected double getMaxDetour() {
        return this.node.getBox().getStartY();
    }

    @Override
    protected double getSpreadFactor() {
        return this.node.getBox().getEndX();
    }

    @Override
    protected double getThresholdRatio() {
        return this.node.getBox().getEndY();
    }

    @Override
    protected double getMaxCost() {
        return this.node.getBox().getStartX();
    }

    @Override
    public boolean isCompact() {
        return this.node.isActive();
    }
}
