package app.layout2;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.geom.SweepHandler;

/**
 * A candidate position for a label: the box it would take, the data its model describes that box
 * with, and the label it is for. An internal candidate lies inside its owner.
 */
public class PathStep {
    private final DoubleRect box;
    private final Object payload;
    private final LabelOwner owner;
    private final boolean internal;

    /**
     * The box is axis-parallel with its upper-left corner at the location.
     */
    public PathStep(Distance location, Bounds size, Object payload, LabelOwner owner) {
        this(location, size, payload, owner, false);
    }

    public PathStep(Distance location, Bounds size, Object payload, LabelOwner owner, boolean internal) {
        this(new DoubleRect(location.getX(), location.getY() + size.getHeight(), size.getWidth(), size.getHeight()),
             payload, owner, internal);
    }

    public PathStep(DoubleRect box, Object payload, LabelOwner owner) {
        this(box, payload, owner, false);
    }

    public PathStep(DoubleRect box, Object payload, LabelOwner owner, boolean internal) {
        this.box = box;
        this.payload = payload;
        this.owner = owner;
        this.internal = internal;
    }

    public DoubleRect getBox() {
        return box;
    }

    public Object getPayload() {
        return payload;
    }

    public LabelOwner getOwner() {
        return owner;
    }

    public boolean isInternal() {
        return internal;
    }

    /**
     * The label this candidate belongs to.
     */
    public LabelOwner getItem() {
        return owner;
    }

    /**
     * Moves the label to this candidate: its box and its placement payload.
     */
    public void refresh() {
        owner.setLabelModel(new DoubleRect(box));
        owner.setUserData(payload);
    }

    /**
     * The part of the candidate's profit that does not count when candidates are weighed against
     * each other; none by default.
     */
    public double getOffset() {
        return 0;
    }

    /**
     * The candidate as a box in the plane.
     */
    public SweepHandler asSweepHandler() {
        return new SweepHandler() {
            public Rect getBounds() {
                return PathStep.this.getBounds();
            }
        };
    }

    /**
     * The axis-parallel bounds of the box.
     */
    public Rect getBounds() {
        return box.toRect();
    }

    public double getX() {
        return getBounds().getX();
    }

    public double getY() {
        return getBounds().getY();
    }

    public double getWidth() {
        return getBounds().getWidth();
    }

    public double getHeight() {
        return getBounds().getHeight();
    }
}
