package app.overlay;

import app.config.Point2;

/**
 * Moves a ConnectionEnd by its center, unlike AbstractPointAnimation, which moves it by its
 * position.
 */
final class PointAnimation extends Animation {

    private final ConnectionEnd target;
    private final Point2 endPoint;
    private final Listener undoAttachment;
    private double startX;
    private double startY;

    /**
     * Creates a new node move animation instance.
     * @param endPoint
     *            The end point. New location for the target's center.
     */
    PointAnimation(ConnectionEnd target, Point2 endPoint,
            Session owner, long duration, Listener undoAttachment) {
        super(owner, duration);
        this.target = target;
        this.endPoint = endPoint;
        this.undoAttachment = undoAttachment;
    }

    /**
     * Sets the progress to the specified value.
     * @param position
     *            A value between 0 and 1 (inclusive). Denotes the progress
     *            (percentage) of the animation that is complete. <code>0.0d</code>
     *            indicates start - the node is in its current location.
     *            <code>1.0d</code> indicates the node should be at its final
     *            destination.
     */
    public void setProgress(double position) {
        double remaining = (1.0D - position);
        this.target.setCenter((remaining * this.startX)
                + (position * this.endPoint.getX()),
                (remaining * this.startY)
                        + (position * this.endPoint.getY()));
    }

    public void start() {
        // Start coordinates are captured only here, so start() must run before setProgress.
        this.startX = this.target.getCenterX();
        this.startY = this.target.getCenterY();
        if (this.undoAttachment != null) {
            this.undoAttachment.added(this.target);
            GraphicsUtils.visitChildrenAdded(this.target,
                    this.undoAttachment);
        }
        super.start();
    }

    public void reset() {
        if (this.undoAttachment != null) {
            GraphicsUtils.visitChildrenRemoved(this.target,
                    this.undoAttachment);
            this.undoAttachment.removed(this.target);
        }
        super.reset();
    }

    /**
     * Restores the center captured in start(); this runs only when no owner session is set.
     */
    void onStop() {
        this.target.setCenter(this.startX, this.startY);
    }
}
