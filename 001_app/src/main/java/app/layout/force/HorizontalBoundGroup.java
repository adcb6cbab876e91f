/*
 * Horizontal bound group: the axis moves in x, and fixed members on either side fence it in,
 * padded by the end or start pad of the neighbouring grid columns.
 */
package app.layout.force;

import app.layout.graph.GridColumn;

final class HorizontalBoundGroup
        extends BoundedGroup {
    final GridColumn lowerSource;
    final GridColumn upperSource;

    private HorizontalBoundGroup(LayoutNode axis, int index, GridColumn lowerSource, GridColumn upperSource) {
        super(axis, index);
        this.upperSource = upperSource;
        this.lowerSource = lowerSource;
    }

    public double getPosition() {
        return getAxis().getX();
    }


    public void setPosition(double position) {
        getAxis().moveX(position);
    }

    public double getLowerOffset() {
        // A missing column means no padding on that side.
        return (this.lowerSource == null) ? 0.0D : this.lowerSource.getEndPad();
    }

    public double getUpperOffset() {
        return (this.upperSource == null) ? 0.0D : this.upperSource.getStartPad();
    }

    public void addLowerMember(LayoutNodeView node) {
        // Only fixed nodes constrain the axis: a fixed node with right edge 100 and pad 5 raises
        // minBound to at least 105.
        if (ForceSettingsPanel.isFixedNode(node))
            this.minBound = Math.max(this.minBound, node.getRight() + getLowerOffset());
        this.lowerMembers.add(node);
    }

    public void addUpperMember(LayoutNodeView node) {
        // A fixed node with left edge 300 and pad 5 lowers maxBound to at most 295; every node is
        // still recorded as a member.
        if (ForceSettingsPanel.isFixedNode(node))
            this.maxBound = Math.min(this.maxBound, node.getLeft() - getUpperOffset());
        this.upperMembers.add(node);
    }

    HorizontalBoundGroup(LayoutNode axis, int index, GridColumn lowerSource, GridColumn upperSource, AccessTag tag) {
        this(axis, index, lowerSource, upperSource);
    }
}
