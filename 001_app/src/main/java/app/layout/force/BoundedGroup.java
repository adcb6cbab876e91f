/*
 * Holds one movable axis node, the nodes on its lower and upper side, and the interval [minBound,
 * maxBound] the axis may occupy along one direction. The bounds start fully open; subclasses
 * narrow them as members are added, and callers test or clamp the axis position against them.
 */
package app.layout.force;

import app.graph.EdgeList;

/**
 * Abstract base class for a group of nodes bounded by min/max coordinates
 * in either horizontal or vertical direction.
 *
 */
abstract class BoundedGroup {
    protected final LayoutNode axis;
    protected final EdgeList lowerMembers;
    protected final EdgeList upperMembers;
    protected int index;
    /**
     * The subclasses raise this with Math.max as fixed lower members arrive, so it keeps the
     * tightest lower limit seen so far.
     */
    protected double minBound;
    protected double maxBound;

    BoundedGroup(LayoutNode axis, int index) {
        this.axis = axis;
        this.index = index;
        this.minBound = -Double.MAX_VALUE;
        this.lowerMembers = new EdgeList();
        this.maxBound = Double.MAX_VALUE;
        this.upperMembers = new EdgeList();
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Both ends of the interval are inclusive.
     */
    public boolean isWithinBounds() {
        double posCoord = getPosition();
        return (posCoord >= this.minBound && posCoord <= this.maxBound);
    }

    public LayoutNode getAxis() {
        return this.axis;
    }

    /**
     * If the bounds conflict, the lower one wins: with minBound 105, maxBound 90 and position 100,
     * the first test returns 105.
     */
    public double getClampedPosition() {
        double posCoord = getPosition();
        if (posCoord < this.minBound)
            return this.minBound;
        if (posCoord > this.maxBound)
            return this.maxBound;
        return posCoord;
    }

    public abstract double getPosition();

    public abstract void setPosition(double paramDouble);

    public abstract double getLowerOffset();

    public abstract double getUpperOffset();

    public EdgeList getLowerMembers() {
        return this.lowerMembers;
    }

    public EdgeList getUpperMembers() {
        return this.upperMembers;
    }

    public abstract void addLowerMember(LayoutNodeView node);

    public abstract void addUpperMember(LayoutNodeView node);
}
