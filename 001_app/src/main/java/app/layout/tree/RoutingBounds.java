package app.layout.tree;

import java.util.ArrayList;
import java.util.List;

import app.geom.Interval2;

/**
 *
 * Set of possible routing bounds.
 */
abstract class RoutingBounds {
    /** Offset applied when a bound is expanded. */
    static final double OFFSET = 20;
    /**
     * Constant defining the SIDE_LEFT attachment side
     */
    static final int SIDE_LEFT = 0;
    /**
     * Constant defining the SIDE_TOP attachment side
     */
    static final int SIDE_TOP = 1;
    /**
     * Constant defining the SIDE_RIGHT attachment side
     */
    static final int SIDE_RIGHT = 2;
    /**
     * Constant defining the SIDE_BOTTOM attachment side
     */
    static final int SIDE_BOTTOM = 3;

    /** the current bounds. */
    protected List bounds = new ArrayList();
    /** the owning handler. */
    protected SubtreeResult owner;

    /**
     *
     * creates a new instance of RoutingBounds.
     */
    protected RoutingBounds(SubtreeResult sr) {
        this.owner = sr;
    }

    /**
     * Adds a new boundary to the boundary list.
     */
    void addBound(RoutingBound b) {
        // An incomplete bound is rejected with IllegalArgumentException and is not added. The
        // catch rethrows the same exception unchanged.
        try {
            if (!(b.isComplete())) {
                throw (new IllegalArgumentException("RoutingBound is not complete " + b));
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }
        bounds.add(b);
    }

    /**
     * Return the requested bound without offset applied.
     */
    RoutingBound getBound(int index) {
        // An index outside 0..boundCount()-1 fails with IndexOutOfBoundsException from the list.
        return (RoutingBound)bounds.get(index);
    }

    /**
     * Return the requested bound, expanded by the offset if requested.
     */
    private RoutingBound getBound(int index, boolean scaleBounds) {
        RoutingBound ret = getBound(index);

        if (scaleBounds) {
            // The expanded bound is returned in its place; the stored bound is still the one in
            // the list.
            ret = ret.expand(OFFSET);
        }
        return ret;
    }

    /**
     * Returns the amount of stored routing bounds.
     */
    int boundCount() {
        return bounds.size();
    }

    /**
     * Returns an interval describing the startpoint
     */
    public Interval2 startInterval(int index) {
        return startInterval(getBound(index));
    }

    /**
     * Returns an interval describing the startpoint
     */
    private Interval2 startInterval(RoutingBound bound) {
        // The interval mixes the bound's start with the owner's current position, so the result
        // changes after setX or setY.
        return new Interval2(bound.getStart(), getOwnerY(), getOwnerX());
    }

    /**
     * Returns an interval describing the endpoint
     */
    public Interval2 endInterval(int index) {
        return endInterval(getBound(index));
    }

    /**
     * Returns an interval describing the endpoint.
     */
    private Interval2 endInterval(RoutingBound bound) {
        // The argument order differs from startInterval: the owner's y comes first and the bound
        // end second.
        return new Interval2(getOwnerY(), bound.getEnd(), getOwnerX());
    }

    /**
     * Places the handle at the specified bound without offset applied.
     */
    void setXToValue(int index) {
        // The one-argument overloads never apply OFFSET.
        setXToValue(getBound(index, false));
    }

    /**
     * Specialized version for bound offset adjustments.
     */
    void setXToValue(int index, boolean scaleBounds) {
        setXToValue(getBound(index, scaleBounds));
    }

    /**
     * Places the handle at the specified bound value.
     */
    void setXToValue(RoutingBound bound) {
        setX(bound.getValue());
    }

    /**
     * Places the handle at the specified bound coordinate without offset applied.
     */
    void setXToCoordinate(int index) {
        setXToCoordinate(getBound(index, false));
    }

    /**
     * Specialized version for bound offset adjustments.
     */
    void setXToCoordinate(int index, boolean offset) {
        setXToCoordinate(getBound(index, offset));
    }

    /**
     * Places the handle at the specified bound coordinate.
     */
    void setXToCoordinate(RoutingBound bound) {
        setX(bound.getCoordinate());
    }

    /**
     * Places the handle at the specified bound start.
     */
    void setYToStart(int index) {
        setYToStart(getBound(index, false));
    }

    /**
     * Specialized version for bound offset adjustments.
     */
    void setYToStart(int index, boolean offset) {
        setYToStart(getBound(index, offset));
    }

    /**
     * Places the handle at the specified bound start.
     */
    void setYToStart(RoutingBound bound) {
        setY(bound.getStart());
    }

    /**
     * Places the handle at the specified bound end.
     */
    void setYToEnd(int index) {
        setYToEnd(getBound(index, false));
    }

    /**
     * specialized version for bound offset adjustments.
     */
    void setYToEnd(int index, boolean offset) {
        setYToEnd(getBound(index, offset));
    }

    /**
     * Places the handle at the specified bound end.
     */
    void setYToEnd(RoutingBound bound) {
        setY(bound.getEnd());
    }

    /**
     * Sets the y coordinate of the owner to the specified value.
     */
    private void setY(double y) {
        // Each setter keeps the owner's other coordinate, so x and y can be placed independently.
        owner.setPosition(getOwnerX(), y);
    }

    /**
     * Sets the x coordinate of the owner to the specified value.
     */
    private void setX(double x) {
        owner.setPosition(x, getOwnerY());
    }

    /**
     * Returns the current x coordinate of the owner
     */
    protected double getOwnerX() {
        return owner.getX();
    }

    /**
     * Returns the current y coordinate of the owner
     */
    protected double getOwnerY() {
        return owner.getY();
    }
}
