/*
 * Vertical counterpart of the horizontal bound group: the axis moves in y, and fixed members above
 * and below limit it, padded by the neighbouring grid cells' end and start pads.
 */
package app.layout.force;

import app.layout.graph.GridCell;

final class VerticalBoundGroup
        extends BoundedGroup {
    private final GridCell lowerCell;
    private final GridCell upperCell;

    private VerticalBoundGroup(LayoutNode axis, int index, GridCell lowerCell, GridCell upperCell) {
        super(axis, index);
        this.lowerCell = lowerCell;
        this.upperCell = upperCell;
    }

    public double getPosition() {
        return this.axis.getY();
    }

    public void setPosition(double position) {
        this.axis.moveY(position);
    }

    public double getLowerOffset() {
        // A missing cell means no padding on that side.
        return (this.lowerCell == null) ? 0.0D : this.lowerCell.getEndPad();
    }

    public double getUpperOffset() {
        return (this.upperCell == null) ? 0.0D : this.upperCell.getStartPad();
    }

    public void addLowerMember(LayoutNodeView node) {
        // A fixed node with bottom 50 and pad 10 raises minBound to at least 60.
        if (ForceSettingsPanel.isFixedNode(node))
            this.minBound = Math.max(this.minBound, node.getBottom() + getLowerOffset());
        this.lowerMembers.add(node);
    }

    public void addUpperMember(LayoutNodeView node) {
        // A fixed node with top 200 and pad 10 lowers maxBound to at most 190.
        if (ForceSettingsPanel.isFixedNode(node))
            this.maxBound = Math.min(this.maxBound, node

                    .getTop() - getUpperOffset());
        this.upperMembers.add(node);
    }

    VerticalBoundGroup(LayoutNode axis, int index, GridCell lowerCell, GridCell upperCell, AccessTag tag) {
        this(axis, index, lowerCell, upperCell);
    }
}
