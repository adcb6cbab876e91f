package app.overlay;

import app.config.GraphicsHints;
import app.config.Position;

/// 坐标过渡
/// 画布位置的平滑过渡
final class PointTransition extends TimedAnimation {

    private final DiagramPanel target;
    /**
     * 坐标终点
     */
    private final Position endPoint;
    private final ChangeListener listener;
    /**
     * 坐标起点
     */
    private Position startPoint;

    public PointTransition(Position endPoint, DiagramPanel target, Reversible rev,
                           long delay, ChangeListener listener) {
        super(rev, delay);
        this.target = target;
        this.endPoint = endPoint;
        this.listener = listener;
    }

    public void start() {
        // The start point is captured when the transition starts, not when it is built, so the
        // transition follows any moves made before it runs.
        startPoint = GraphicsHints.copyOf(target.getPosition());
        super.start();
    }

    public void update(double fraction) {
        double complement = 1.0 - fraction;
        // 线性插值： L = L1 * (1 - t) + L2 * t
        target.setLocation(
                complement * startPoint.getX() + fraction * endPoint.getX(),
                complement * startPoint.getY() + fraction * endPoint.getY()
        );
        if (listener != null) {
            listener.changed();
        }
    }

    public void finish() {
        // After finish the start point is null, so calling snapToStart would throw.
        startPoint = null;
        super.finish();
    }

    void snapToStart() {
        target.setLocation(startPoint.getX(), startPoint.getY());
    }
}
