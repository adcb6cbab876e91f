package app.overlay;

import app.config.Point2;

final class PointReturnAnimation extends AbstractPointAnimation {

    /**
     * Creates a new instance of PointReturnAnimation.
     * @param endPoint
     *            The end point. New location for the target.
     */
    public PointReturnAnimation(ConnectionEnd target, Point2 endPoint,
            Session owner, long duration, Listener undoAttachment) {
        super(target, endPoint, owner, duration, undoAttachment);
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
        double notPosition = (1.0D - position);
        this.target.setPosition((notPosition * this.startX)
                + (position * this.endPoint.getX()),
                (notPosition * this.startY)
                        + (position * this.endPoint.getY()));
    }
}
