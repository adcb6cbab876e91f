package app.layout.tree;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.geom.SideProfile;

/**
 *
 * The ways along which a subtree's connector may be led out, in the frame of a strategy.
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

    /** the ways the connector may take, each a {@link PointPath} of the owner's frame. */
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
     * Adds a way to the list.
     */
    void addPath(PointPath p) {
        if (p.isEmpty())
            throw new IllegalArgumentException("A path needs a point");
        bounds.add(p);
    }

    /**
     * Return the requested way.
     */
    PointPath getBound(int index) {
        // An index outside 0..boundCount()-1 fails with IndexOutOfBoundsException from the list.
        return (PointPath) bounds.get(index);
    }

    /**
     * Returns the amount of stored ways.
     */
    int boundCount() {
        return bounds.size();
    }

    /**
     * Returns an interval from the start of the way to the owner's connector, at its x.
     */
    public SideProfile startInterval(int index) {
        Distance start = getBound(index).getPoint(0);
        return new SideProfile(Math.min(start.getY(), getOwnerY()), Math.max(start.getY(), getOwnerY()), getOwnerX());
    }

    /**
     * Returns an interval from the owner's connector to the end of the way, at the connector's x.
     */
    public SideProfile endInterval(int index) {
        PointPath p = getBound(index);
        Distance end = p.getPoint(p.size() - 1);
        return new SideProfile(Math.min(end.getY(), getOwnerY()), Math.max(end.getY(), getOwnerY()), getOwnerX());
    }

    /**
     * Leads the owner's connector to the x of the way's last point.
     */
    void setXToValue(int index) {
        PointPath p = getBound(index);
        setX(p.getPoint(p.size() - 1).getX());
    }

    /**
     * Leads the owner's connector to the x of the way's last point, the offset further out when
     * asked.
     */
    void setXToValue(int index, boolean scaleBounds) {
        PointPath p = getBound(index);
        double x = p.getPoint(p.size() - 1).getX();
        setX(scaleBounds ? x + (x < getOwnerX() ? -OFFSET : OFFSET) : x);
    }

    /**
     * Leads the owner's connector to the y of the way's first point.
     */
    void setYToStart(int index) {
        setY(getBound(index).getPoint(0).getY());
    }

    /**
     * Leads the owner's connector to the y of the way's last point.
     */
    void setYToEnd(int index) {
        PointPath p = getBound(index);
        setY(p.getPoint(p.size() - 1).getY());
    }

    /**
     * Leads the owner's connector to the point of the last way, the way's end.
     */
    public void addTargetPoint() {
        PointPath p = getBound(boundCount() - 1);
        Distance end = p.getPoint(p.size() - 1);
        owner.addTargetPoint(end.getX(), end.getY());
    }

    /**
     * Leads the owner's connector along the last way, then finishes its connector.
     */
    public void finishRoute() {
        PointPath p = getBound(boundCount() - 1);
        for (int i = 0; i < p.size(); i++) {
            Distance d = p.getPoint(i);
            if (d.getX() != getOwnerX() || d.getY() != getOwnerY())
                owner.addTargetPoint(d.getX(), d.getY());
        }
        owner.updateConnectorShape();
    }

    /**
     * Leads the owner's connector vertically to y.
     */
    private void setY(double y) {
        // Each setter keeps the owner's other coordinate, so x and y can be placed independently.
        owner.addTargetPoint(getOwnerX(), y);
    }

    /**
     * Leads the owner's connector horizontally to x.
     */
    private void setX(double x) {
        owner.addTargetPoint(x, getOwnerY());
    }

    /**
     * Returns the current x coordinate of the owner's connector
     */
    protected double getOwnerX() {
        return owner.getConnectorX();
    }

    /**
     * Returns the current y coordinate of the owner's connector
     */
    protected double getOwnerY() {
        return owner.getConnectorY();
    }
}
