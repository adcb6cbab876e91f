/*
 * Animates a connector's colour from whatever it shows at start toward a fixed end colour. start
 * captures the current colour and builds the interpolator, setProgress applies the blended colour
 * at each step, and reset notifies the listener, drops the interpolator and writes the exact end
 * colour. Before start, or when both colours are null, setProgress changes nothing.
 */
package app.overlay;

import java.awt.Color;

/// 颜色过渡
/// 实现从起始颜色到目标颜色的平滑过渡动画
final class ColorTransition extends Animation {

    private final ConnectorBase target;
    private final Color endColor;
    private final Listener listener;
    private Color startColor;
    private ColorInterpolator colorInterpolator;

    /**
     * @param reversible 可逆操作
     * @param finishTime 动画时间
     */
    ColorTransition(ConnectorBase target, Color endColor, Session reversible,
                    long finishTime, Listener listener) {
        super(reversible, finishTime);
        this.target = target;
        this.endColor = endColor;
        this.listener = listener;
    }

    /**
     * 启动：记录起始颜色，通知外部监听器，然后开始动画
     */
    public void start() {
        // 初始化起始颜色：获取目标对象的当前颜色
        startColor = this.target.getColor();
        colorInterpolator = ColorInterpolator.between(
                this.startColor,
                this.endColor
        );
        if (listener != null) {
            // The listener hears added before the run begins and removed in reset, so it tracks
            // the target exactly for the duration of the animation.
            listener.added(this.target);
        }
        super.start();
    }

    /**
     * 更新颜色：根据动画进度 t 计算当前颜色并设置到目标对象
     */
    public void setProgress(double t) {
        if (colorInterpolator != null) {
            this.target.setColor(colorInterpolator.interpolate(t));
        }
    }

    /**
     * 动画完成：通知外部监听器（动画结束）清理资源
     */
    public void reset() {
        // 通知外部监听器（动画结束）
        if (listener != null) {
            listener.removed(this.target);
        }
        // 解除引用
        this.colorInterpolator = null;
        // 确保最终颜色被精确设置，并完成动画
        this.target.setColor(endColor);
        super.reset();
    }

    void restoreStartColor() {
        // Uses the colour captured by the latest start; before any start this passes null.
        this.target.setColor(this.startColor);
    }

}
