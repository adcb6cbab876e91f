/*
 * Decorates another viewport so that a node is painted with a soft drop shadow. paint draws the
 * node through the delegate into a padded offscreen image, recolours its painted pixels with the
 * shadow colour, and blurs that silhouette with two one-dimensional Gaussian passes built in the
 * constructor. It then draws the blurred result shifted by the offset, and the delegate paints the
 * real node on top. Nodes larger than 256 pixels on a side are shrunk for the shadow image and
 * scaled back up when drawn. Overlay painting is passed straight through.
 */
package app.overlay;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.ImagingOpException;
import java.awt.image.Kernel;

/// 代理/装饰器
public class ShadowPainter implements Viewport {

    /**
     * Property key that shouldPaintShadow reads from SizedComponent nodes.
     */
    public static final String SHADOW_PAINTING_KEY = "y.view.ShadowNodePainter.SHADOW_PAINTING";
    /**
     * 透明Color
     */
    private static final Color TRANSPARENT = new Color(255, 255, 255, 0);
    /**
     * 卷积算子尺寸
     */
    private static final int KERNEL_SIZE = 9;
    /**
     * 模糊系数
     */
    private static final double BLUR_SIGMA = 2;
    private final Viewport delegate;
    /**
     * 底图内容扩充量
     */
    private final int PADDING = 10;
    /**
     * Row pass. The column pass below uses the same weights, and together they give a 9 by 9
     * Gaussian blur at 18 multiplications per pixel instead of 81.
     */
    private final ConvolveOp horizontalBlur;
    private final ConvolveOp verticalBlur;
    /**
     * SRC_IN keeps the source colour but multiplies its alpha by the existing pixel's alpha, so a
     * fill with it turns the drawn node into a silhouette in the shadow colour.
     */
    private final AlphaComposite shadowComposite =
            AlphaComposite.getInstance(AlphaComposite.SRC_IN, 1.0f);
    /**
     * 阴影区偏移量（X）
     */
    private int offsetX = 2;
    /**
     * 阴影区偏移量（Y）
     */
    private int offsetY = 2;
    /**
     * Black at alpha 77 of 255, about 30 percent opacity.
     */
    private Color shadowColor = new Color(0, 0, 0, 77);

    public ShadowPainter(Viewport viewport) {
        this.delegate = viewport;
        // 卷积
        Kernel kernelX = new Kernel(
                KERNEL_SIZE, 1, //
                ShadowPainter.createGaussianKernel(
                        BLUR_SIGMA,
                        KERNEL_SIZE
                )
        );
        this.horizontalBlur = new ConvolveOp(
                kernelX, //
                ConvolveOp.EDGE_NO_OP, //
                null
        );
        Kernel kernelY = new Kernel(
                1, KERNEL_SIZE, //
                ShadowPainter.createGaussianKernel(
                        BLUR_SIGMA,
                        KERNEL_SIZE
                )
        );
        this.verticalBlur = new ConvolveOp(
                kernelY, //
                ConvolveOp.EDGE_NO_OP, //
                null
        );
    }

    public Viewport getDelegate() {
        return delegate;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(Color color) {
        shadowColor = color;
    }

    public int getOffsetX() {
        return offsetX;
    }

    /**
     * 设置阴影偏移量（X）
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * 设置阴影偏移量（Y）
     */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffset(int offsetX, int offsetY) {
        setOffsetX(offsetX);
        setOffsetY(offsetY);
    }

    /**
     * 为底图处理阴影特效：采用填充框模糊算法，
     * 即复制一份底图，填充整个框后模糊，得到阴影，
     * 然后底图转向偏移
     * 最后delegate绘制底图在绘制阴影之上
     *
     * @param clientNode 要绘制的节点
     * @param graphics2D 绘制将使用的图形上下文
     */
    @Override
    public void paint(ConnectionEnd clientNode, Graphics2D graphics2D) {
        // Without hint support, or when the node opts out, the node is painted plainly.
        boolean skipShadow = !shouldPaintShadow(clientNode, graphics2D);
        if (skipShadow) {
            delegate.paint(clientNode, graphics2D);
        } else {
            // 底图边界
            Rectangle2D bounds = new Rectangle2D.Double();
            clientNode.getBounds(bounds);
            double x;
            double y;
            int w;
            int h;
            // Finite bounds may reach beyond the node's own box, so their offset from the node
            // origin and their size plus one, truncated, are used. Otherwise the node's width and
            // height are used with zero offset.
            if (!Double.isInfinite(bounds.getWidth()) && !Double.isInfinite(bounds.getHeight())) {
                // 零点偏移量
                x = bounds.getX() - clientNode.getX();
                y = bounds.getY() - clientNode.getY();
                // 填充底图边界扩充量
                w = (int) (bounds.getWidth() + 1);
                h = (int) (bounds.getHeight() + 1);
            } else {
                x = 0;
                y = 0;
                w = (int) clientNode.getWidth();
                h = (int) clientNode.getHeight();
            }
            // 全局缩放系数
            double s = 1.0D;
            // Caps the offscreen image at 256 pixels per side; a 512 by 128 node gives s = 0.5 and
            // a 256 by 64 image before padding.
            if (w > 256 || h > 256) {
                s = 256.0D / Math.max(w, h);
                x *= s;
                y *= s;
                w = (int) (w * s);
                h = (int) (h * s);
            }
            // 填充偏移系数：原点缩小到算子范围外
            double bgOffSetX = x - PADDING;
            double bgOffSetY = y - PADDING;
            // 填充扩充系数：填充边界扩充到能容纳卷积算子
            w += 2 * PADDING;
            h += 2 * PADDING;
            if (w >= 1 && h >= 1) {
                // 绘制节点并生成阴影的中间图
                BufferedImage shadowImg = createShadowImage(graphics2D, w, h);
                // 模糊阴影图
                BufferedImage blurredImg = createShadowImage(graphics2D, w, h);
                // shadowImg holds the node and then the silhouette, and blurredImg takes the row
                // pass. The column pass writes back into shadowImg, so shadowImg ends up blurred.
                Graphics2D context = shadowImg.createGraphics();
                context.setBackground(TRANSPARENT);
                context.clearRect(0, 0, w, h);
                boolean canUseShadowImg = false;
                // The starting transform is saved so the fill can return to image pixels after the
                // node is painted in node coordinates.
                AffineTransform affineTransform = context.getTransform();
                // Both branches map the left edge of the bounds to x = PADDING: (bounds.x - nodeX)
                // * s - (x * s - PADDING) = PADDING, and the same holds for y.
                if (s != 1) {
                    context.translate(-bgOffSetX, -bgOffSetY);
                    context.scale(s, s);
                    // 底图偏移量
                    context.translate(-clientNode.getX(), -clientNode.getY());
                } else {
                    // 底图偏移量
                    context.translate(-clientNode.getX() - bgOffSetX, -clientNode.getY() - bgOffSetY);
                }
                try {
                    // 渲染提示
                    context.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    context.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                    context.setRenderingHint(ViewRenderHints.FIRST_HINT_KEY, ViewRenderHints.FIRST_HINT_VALUE);
                    context.setRenderingHint(ViewRenderHints.SECOND_HINT_KEY, ViewRenderHints.SECOND_HINT_VALUE);
                    context.setRenderingHint(ViewRenderHints.THIRD_HINT_KEY, ViewRenderHints.THIRD_HINT_VALUE);
                    context.setRenderingHint(ViewRenderHints.FOURTH_HINT_KEY, ViewRenderHints.FOURTH_HINT_VALUE);
                    // The fifth hint is copied only when the target graphics already carries it.
                    if (graphics2D.getRenderingHint(ViewRenderHints.FIFTH_HINT_KEY) == ViewRenderHints.FIFTH_HINT_VALUE) {
                        context.setRenderingHint(ViewRenderHints.FIFTH_HINT_KEY, ViewRenderHints.FIFTH_HINT_VALUE);
                    }
                    // delegate在中间图上绘制节点
                    delegate.paint(clientNode, context);
                    context.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_DEFAULT);
                    context.setComposite(shadowComposite);
                    context.setColor(shadowColor);
                    // 恢复放大变换，
                    // 填充使用图像尺寸，对应放大变换
                    context.setTransform(affineTransform);
                    // 阴影底图填充
                    context.fillRect(0, 0, w, h);
                    try {
                        horizontalBlur.filter(shadowImg, blurredImg);
                        verticalBlur.filter(blurredImg, shadowImg);
                        canUseShadowImg = true;
                    } catch (ImagingOpException ignored) {
                        // 模糊失败时不绘制阴影
                    }
                } finally {
                    // Released in finally, whether painting or blurring succeeded or not.
                    context.dispose();
                }
                if (canUseShadowImg) {
                    // 绘制阴影时临时使用双线性插值
                    Object hint = graphics2D.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
                    graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                    // bgOffSetX / s equals x - PADDING / s, which puts the image origin back
                    // PADDING / s before the bounds in node space; the shadow offset is then
                    // added. With s = 0.5, the 10-pixel padding covers 20 node units.
                    AffineTransform transform = AffineTransform.getTranslateInstance(offsetX + clientNode.getX() + bgOffSetX / s, offsetY + clientNode.getY() + bgOffSetY / s);
                    // 使用阴影偏移量
                    if (s != 1.0D) {
                        // Scaling by 1/s undoes the downscale, so an image built at s = 0.5 is
                        // drawn at twice its pixel size.
                        transform.scale(1.0D / s, 1.0D / s);
                        graphics2D.drawImage(shadowImg, transform, null);
                    } else {
                        graphics2D.drawImage(shadowImg, transform, null);
                    }
                    // 恢复插值提示
                    if (null == hint) {
                        ViewRenderHints.resetHint(graphics2D, RenderingHints.KEY_INTERPOLATION);
                    } else {
                        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
                    }
                    // 绘制真实底图
                    delegate.paint(clientNode, graphics2D);
                } else {
                    delegate.paint(clientNode, graphics2D);
                }
            }
        }
    }

    /// Calculates, populates and normalizes a vector of float values that
    /// corresponds to a Gaussian convolution kernel of one dimension using a
    /// Gaussian function.
    ///
    /// @param sigma **double** - Sigma value used for the calculations.
    /// @param size **int** - Size of the resulting kernel.
    ///
    /// @return **float[]** - The array of normalized gaussian values.
    private static float[] createGaussianKernel(final double sigma,
                                                final int size) {
        float[] data = new float[size];
        // 高斯系数总和
        float sum = 0;
        // The samples are centered on the middle one. For size 9, x runs from -4 to 4.
        for (int i = 0; i < size; i++) {
            float dx = (float) ShadowPainter.gaussian(
                    sigma,
                    i - size / 2
            );
            data[i] = dx;
            // 计算系数总和：用于归一化
            sum += dx;
            // When ConnectionEnd.flag is set, this loop and the normalising one stop after their
            // first element.
            if (ConnectionEnd.flag)
                break;
        }
        // 归一化处理
        for (int i = 0; i < data.length; i++) {
            // Dividing by the sum makes the weights add up to 1, so the blur keeps the
            // silhouette's total opacity.
            data[i] /= sum;
            if (ConnectionEnd.flag)
                break;
        }
        return data;
    }

    /// Returns the result of a Gaussian function.
    ///
    /// @param sigma **double** - Sigma to be used in the calculations.
    /// @param x **double** - The x value.
    ///
    /// @return **double** - The result of the function.
    private static double gaussian(final double sigma, final double x) {
        // The density's scale factor; it cancels out because createGaussianKernel normalises the
        // weights afterwards.
        final double a = 1.0 / (Math.sqrt(2.0 * Math.PI) * sigma);
        double sampleSum = 0;
        // Averages the density over a one-pixel-wide bin around x rather than taking one point
        // value. The divisor 11 is the count of points from x - 0.5 to x + 0.5 at step 0.1.
        for (double s = x - 0.5; s < x + 0.6; s += 0.1) {
            // 0.1为模糊采样阈值
            final double colorSample = a * Math.pow(
                    Math.E, -s * s / (2.0 * sigma * sigma)
            );
            sampleSum += colorSample;
            if (ConnectionEnd.flag)
                break;
        }
        return sampleSum / 11;
    }

    @Override
    public void paintOverlay(ConnectionEnd clientNode, Graphics2D graphics) {
        delegate.paintOverlay(clientNode, graphics);
    }

    private BufferedImage createShadowImage(Graphics2D graphics, int w, int h) {
        // Prefers an image that matches the target device; graphics without a device configuration
        // get a plain ARGB image.
        GraphicsConfiguration graphicsConfig = graphics.getDeviceConfiguration();
        if (graphicsConfig != null) {
            return graphicsConfig.createCompatibleImage(w, h, Transparency.TRANSLUCENT);
        } else {
            return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        }
    }

    private static boolean shouldPaintShadow(ConnectionEnd clientNode, Graphics2D graphics) {
        if (!ViewRenderHints.supportsHints(graphics)) {
            return false;
        }
        // Only an explicit Boolean.FALSE under SHADOW_PAINTING_KEY disables the shadow; a missing
        // or other value keeps it.
        if (clientNode instanceof SizedComponent) {
            return !Boolean.FALSE.equals(((SizedComponent) clientNode).getProperty(SHADOW_PAINTING_KEY));
        }
        return true;
    }

}
