/*
 * Moves a coordinate target in a straight line from its view position at start to a fixed end
 * point. start records the starting point, setProgress places the target and notifies the
 * listener, and reset clears the starting point. start must precede setProgress and snapToStart.
 */
package app.overlay;

import app.config.Point2;
import app.config.PointUtil;


/// 坐标过渡
/// 画布位置的平滑过渡
final class PointTransition extends Animation {

    private final Coordinate target;
    /**
     * 坐标终点
     */
    private final Point2 endPoint;
    private final Listener listener;
    /**
     * 坐标起点
     */
    private Point2 startPoint;

    public PointTransition(Point2 endPoint, Coordinate target, Session rev,
                           long delay, Listener listener) {
        super(rev, delay);
        this.target = target;
        this.endPoint = endPoint;
        this.listener = listener;
    }

    public void start() {
        startPoint = PointUtil.of(target.getViewPosition().getX(), target.getViewPosition().getY());
        super.start();
    }

    public void setProgress(double fraction) {
        // With start (0, 0), end (100, 40) and fraction 0.25, the target moves to (25, 10).
        double complement = 1.0 - fraction;
        // 线性插值： L = L1 * (1 - t) + L2 * t
        target.setLocation(
                complement * startPoint.getX() + fraction * endPoint.getX(),
                complement * startPoint.getY() + fraction * endPoint.getY()
        );
        if (listener != null) {
            // Notified after every position change.
            listener.notifyChanged();
        }
    }

    public void reset() {
        // After reset the start point is null, so calling snapToStart would throw.
        startPoint = null;
        super.reset();
    }

    void snapToStart() {
        target.setLocation(startPoint.getX(), startPoint.getY());
    }
}
