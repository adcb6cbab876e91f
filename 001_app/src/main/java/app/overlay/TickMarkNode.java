/*
 * Draws a tick with a leader line in one of four orientations. expandBounds grows the inherited
 * bounds by the leader length on every side. paintTick takes the midpoint of the visible part of
 * the start..end range, draws a segment from it offset by the tick length through drawLine, and
 * then draws a second line at that offset to the anchor's coordinate. Orientation values other
 * than 1, 2, 4 and 8 draw nothing.
 */
package app.overlay;

import app.geom.Distance;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/// 带延伸线的刻度渲染器
class TickMarkNode extends TickBase {

    /**
     * 延伸线长度
     */
    private final double tickLength;

    TickMarkNode(byte cropDistance, byte xAxis, Distance yAxis, double index, double bound0, Object bound1, double bound3, double bound4) {
        super(cropDistance, xAxis, yAxis, index, bound0, bound1, bound3);
        // The first seven arguments go to TickBase; the last one is the leader length.
        this.tickLength = bound4;
    }

    /**
     * 按延伸线长度扩大边界
     */
    protected Rectangle expandBounds(Rectangle2D rect) {
        Rectangle b = super.expandBounds(rect);
        // grow adds the length on each side, and the cast truncates, so a length of 5.7 widens the
        // box by 10 in each direction.
        b.grow((int) tickLength, (int) tickLength);
        return b;
    }

    protected void paintTick(Graphics2D gc, Rectangle2D clip) {
        Distance point = getAnchor();
        double start, end;
        switch (getOrientation()) {
            case 1:
                // Clipping the range to the visible x span keeps the tick in view; a range of
                // 0..100 with clip x 20..60 gives a midpoint of 40.
                start = Math.max(getStart(), clip.getX());
                end = Math.min(getEnd(), clip.getX() + clip.getWidth());
                // Screen y grows downward, so orientation 1 draws the vertical segment up from the
                // anchor and orientation 2 draws it down.
                drawLine(
                        gc,
                        (start + end) * 0.5,
                        point.y,
                        (start + end) * 0.5,
                        point.y - tickLength
                );
                // The horizontal part runs at the offset height from the anchor's x to the
                // midpoint.
                gc.draw(new Line2D.Double(
                        point.x,
                        point.y - tickLength,
                        (start + end) * 0.5,
                        point.y - tickLength
                ));
                return;
            case 2:
                // 可见范围起点
                start = Math.max(getStart(), clip.getX());
                // 可见范围终点
                end = Math.min(getEnd(), clip.getX() + clip.getWidth());
                // 绘制一段Y轴相交线
                drawLine(
                        gc,
                        (start + end) * 0.5,
                        point.y,
                        (start + end) * 0.5,
                        point.y + tickLength
                );
                gc.draw(new Line2D.Double(
                        point.x,
                        point.y + tickLength,
                        (start + end) * 0.5,
                        point.y + tickLength
                ));
                return;
            // Orientations 4 and 8 mirror this on the other axis: the range is clipped to the
            // visible y span, and the leader goes left for 4 and right for 8.
            case 4:
                // 可见范围起点
                start = Math.max(getStart(), clip.getY());
                // 可见范围终点
                end = Math.min(getEnd(), clip.getY() + clip.getHeight());
                // 绘制一段X轴相交线
                drawLine(
                        gc,
                        point.x,
                        (start + end) * 0.5,
                        point.x - tickLength,
                        (start + end) * 0.5
                );
                // The vertical part runs at the offset x from the anchor's y to the midpoint.
                gc.draw(new Line2D.Double(
                        point.x - tickLength,
                        point.y,
                        point.x - tickLength,
                        (start + end) * 0.5
                ));
                return;
            case 8:
                // 可见范围起点
                start = Math.max(getStart(), clip.getY());
                // 可见范围终点
                end = Math.min(getEnd(), clip.getY() + clip.getHeight());
                // 绘制一段X轴相交线
                drawLine(
                        gc,
                        point.x,
                        (start + end) * 0.5,
                        point.x + tickLength,
                        (start + end) * 0.5
                );
                gc.draw(new Line2D.Double(
                        point.x + tickLength,
                        point.y,
                        point.x + tickLength,
                        (start + end) * 0.5
                ));
        }
    }

}
