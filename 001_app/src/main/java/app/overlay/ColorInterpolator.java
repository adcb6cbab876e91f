/*
 * Blends two colours channel by channel. The constructor copies red, green, blue and alpha of both
 * colours into arrays indexed by the INDEX constants, and interpolate mixes them linearly for a
 * fraction t. between builds an interpolator that fades from or to a transparent copy when one
 * colour is missing.
 */
package app.overlay;

import java.awt.Color;

/// 颜色插值器：负责在两个颜色之间计算插值颜色
final class ColorInterpolator {
    static final int INDEX_RED = 0;
    static final int INDEX_GREEN = 1;
    static final int INDEX_BLUE = 2;
    static final int INDEX_ALPHA = 3;

    /**
     * 起始颜色各分量值
     */
    final int[] startComponents;
    /**
     * 目标颜色各分量值
     */
    final int[] endComponents;

    public ColorInterpolator(Color start, Color end) {
        startComponents = new int[]{
                start.getRed(),
                start.getGreen(),
                start.getBlue(),
                start.getAlpha()
        };
        endComponents = new int[]{
                end.getRed(),
                end.getGreen(),
                end.getBlue(),
                end.getAlpha()
        };
    }

    /**
     * 计算插值颜色：
     * 在起始颜色和结束颜色之间取值
     *
     * @param t 插值比例
     * @return 颜色
     */
    public Color interpolate(double t) {
        // Each channel is start*(1-t) + end*t, truncated toward zero; red 200 to 100 and alpha 255
        // to 0 at t = 0.5 give red 150 and alpha 127. Keep t within 0..1, since a channel outside
        // 0..255 makes the Color constructor throw IllegalArgumentException.
        double t_ = 1 - t;
        int r = (int) (t_ * startComponents[INDEX_RED] + t * endComponents[INDEX_RED]);
        int g = (int) (t_ * startComponents[INDEX_GREEN] + t * endComponents[INDEX_GREEN]);
        int b = (int) (t_ * startComponents[INDEX_BLUE] + t * endComponents[INDEX_BLUE]);
        int a = (int) (t_ * startComponents[INDEX_ALPHA] + t * endComponents[INDEX_ALPHA]);
        return new Color(r, g, b, a);
    }

    /**
     * 在两个颜色之间进行插值，返回一个_颜色插值器_：
     * 若起始颜色startColor和结束颜色endColor都为null，则返回null；
     * 若只有一个颜色为null，
     * if (startColor == null)，根据结束颜色endColor，调用withZeroAlpha创建一个完全透明颜色startColor_;
     * if (endColor == null)，根据起始颜色startColor，调用withZeroAlpha创建一个完全透明颜色endColor_;
     * 若两个颜色都存在，则直接用两个颜色创建插值器
     */
    static ColorInterpolator between(Color startColor, Color endColor) {
        Color startColor_ = null;
        Color endColor_ = null;
        if (null == startColor) {
            if (null != endColor) {
                startColor_ = withZeroAlpha(endColor);
                endColor_ = endColor;
            }
        } else {
            startColor_ = startColor;
            if (null == endColor) {
                endColor_ = withZeroAlpha(startColor);
            } else {
                endColor_ = endColor;
            }
        }
        // A null start can only remain when both inputs were null, so that is the one case that
        // returns no interpolator.
        return null == startColor_ ? null : new ColorInterpolator(startColor_, endColor_);
    }

    /**
     * 同色的完全透明颜色
     *
     * @param color 颜色
     * @return 完全透明颜色
     */
    private static Color withZeroAlpha(Color color) {
        // Keeping the RGB values means a fade to or from this colour changes only opacity, not
        // hue.
        return new Color(
                color.getRed(),
                color.getGreen(),
                color.getBlue(),
                0
        );
    }

}
