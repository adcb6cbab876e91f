/*
 * Base for animations that move a ConnectionEnd's position toward a fixed end point. The start
 * position is read at construction and read again in start. As a result, onStop restores the place
 * where the target stood when the animation last started, which happens only when no session is
 * set. With an undo listener, start registers the target and then its children, and reset
 * unregisters the children before the target.
 */
package app.overlay;

import app.config.Point2;

abstract class AbstractPointAnimation extends Animation {

    final ConnectionEnd target;
    final Point2 endPoint;
    final private Listener undoAttachment;
    double startX;
    double startY;

    AbstractPointAnimation(ConnectionEnd target, Point2 endPoint, Session owner, long duration,
            Listener undoAttachment) {
        super(owner, duration);
        this.target = target;
        this.endPoint = endPoint;
        this.undoAttachment = undoAttachment;
        this.startX = target.getX();
        this.startY = target.getY();
    }

    public void start() {
        super.start();
        this.startX = target.getX();
        this.startY = target.getY();
        if (this.undoAttachment != null) {
            this.undoAttachment.added(this.target);
            GraphicsUtils.visitChildrenAdded(this.target,
                    this.undoAttachment);
        }
    }

    public void reset() {
        if (this.undoAttachment != null) {
            GraphicsUtils.visitChildrenRemoved(this.target,
                    this.undoAttachment);
            this.undoAttachment.removed(this.target);
        }
        super.reset();
    }

    void onStop() {
        // Reinstate the start.
        this.target.setPosition(this.startX, this.startY);
    }
}
