/*
 * Static helpers for rendering into offscreen images and for telling listeners about the elements
 * reached from a node. createScreenImage makes a translucent screen-compatible image, and
 * paintToImage paints a source into it using the canvas hints and an offset that moves the
 * rectangle's corner to the origin. The snapshot methods wrap such an image in an ImageLayer.
 * filterImage runs a convolution and falls back to a plain copy when the convolution fails.
 */
package app.overlay;

import app.config.PositionListener;
import app.graph.ArcIterator;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.ImagingOpException;

/// 图像绘制的辅助方法
final class GraphicsUtils {

    /**
     * A single shared instance, created once when the class loads.
     */
    static final PositionListener defaultInterpolator = new NoOpPositionListener();

    private GraphicsUtils() {
    }

    /**
     * Factor from logical units to pixels; at 1.0, image sizes equal logical sizes.
     */
    static final double UNIT_SCALE = 1.0;

    /**
     * 创建一个与屏幕兼容的图像。面向逻辑单位，而非像素单位
     *
     * @param paintSize 以逻辑单位指定的所需图像尺寸
     * @return 一个与屏幕兼容的图像
     */
    static BufferedImage createScreenImage(Rectangle paintSize) {
        // 逻辑宽度
        paintSize.width = (int) (paintSize.width * UNIT_SCALE);
        // 逻辑高度
        paintSize.height = (int) (paintSize.height * UNIT_SCALE);
        // The width and height are written back into the caller's rectangle before the image is
        // made, so the caller sees the scaled size; with UNIT_SCALE at 1.0 they keep their values.
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().createCompatibleImage(
                        paintSize.width, //
                        paintSize.height, //
                        Transparency.TRANSLUCENT
                );
    }

    static ImageLayer createPaintedSnapshot(ExtendedPaintable paintSource, Rectangle paintSize,
                                          Coordinate canvas) {
        // Paints the source once, then keeps the source, the image and the bounds together in the
        // layer.
        return new ImageLayer(paintSource, paintToImage(paintSource, paintSize, canvas),
                paintSize);
    }

    static ExtendedPaintable toPaintable(Paintable paintable) {
        // A source that already is an ExtendedPaintable is returned unchanged; only a plain
        // Paintable gets a wrapper.
        if (paintable instanceof ExtendedPaintable) {
            return (ExtendedPaintable) paintable;
        } else {
            // 适配器模式，将Paintable接口适配为PaintSource接口
            return new DrawableWrapper(paintable);
        }
    }

    /**
     * 将一个 PaintSource 绘制到图像中
     *
     * @param paintSource 要绘制的 PaintSource
     * @param paintSize   以逻辑单位指定的绘制大小
     * @param canvas      提供渲染提示的画布，可为 null
     * @return 一个图像
     */
    static BufferedImage paintToImage(ExtendedPaintable paintSource, Rectangle paintSize,
                                      Coordinate canvas) {
        BufferedImage paintImg = createScreenImage(paintSize);

        Graphics2D paintContext = paintImg.createGraphics();
        try {
            // The canvas hints are applied after the antialias flags, so any hint the canvas map
            // contains decides the final value.
            if (canvas != null) {
                if (canvas.isAntialiasing()) {
                    // 启用抗锯齿
                    paintContext.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    paintContext.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                }
                // 使用画布的渲染提示
                paintContext.setRenderingHints(canvas.getHints());
            } else {
                // 如果没有可用的画布，默认启用抗锯齿
                paintContext.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                paintContext.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }

            // Scaling comes first and translating second, so the rectangle's corner lands on pixel
            // (0, 0). With paintSize at (100, 50), a shape drawn at (100, 50) appears at the image
            // origin.
            paintContext.scale(UNIT_SCALE, UNIT_SCALE);
            paintContext.translate(-paintSize.x, -paintSize.y);
            // 绘制元素
            paintSource.paint(paintContext);
        } finally {
            // Released in finally, so the graphics context is freed even if painting throws.
            paintContext.dispose();
        }
        return paintImg;
    }

    static ImageLayer createSnapshot(ExtendedPaintable p, Rectangle r) {
        // Unlike createPaintedSnapshot, this leaves the image blank for the caller to fill.
        BufferedImage image = createScreenImage(r);
        return new ImageLayer(p, image, r);
    }

    static void visitChildrenAdded(ConnectionEnd connectionEnd, Listener changeListener) {
        forEachChildAdded(connectionEnd, changeListener);
    }

    static void visitChildrenRemoved(ConnectionEnd connectionEnd, Listener changeListener) {
        forEachChildRemoved(connectionEnd, changeListener);
    }

    /**
     * The children of a node's realizer are the realizers of the node's edges, which move with
     * it. Each is looked up before the cursor advances.
     */
    private static void forEachChildAdded(ConnectionEnd connectionEnd, Listener changeListener) {
        // At each cursor position the listener receives the realizer the table returns for
        // arc.getNode(). The loop ends when the iterator runs out, or after the first element when
        // ConnectionEnd.flag is set.
        EditableValue editableValue = connectionEnd.getTable();
        ArcIterator arc = connectionEnd.getNode().edges();
        while (arc.hasNext()) {
            changeListener.added(editableValue.getRealizer(arc.getNode()));
            arc.next();
            if (ConnectionEnd.flag) {
                break;
            }
        }
    }

    private static void forEachChildRemoved(ConnectionEnd connectionEnd, Listener changeListener) {
        // Same walk as forEachChildAdded, reporting removals instead of additions.
        EditableValue editableValue = connectionEnd.getTable();
        ArcIterator arc = connectionEnd.getNode().edges();
        while (arc.hasNext()) {
            changeListener.removed(editableValue.getRealizer(arc.getNode()));
            arc.next();
            if (ConnectionEnd.flag) {
                break;
            }
        }
    }

    // 卷积失败时直接复制源图像
    static BufferedImage filterImage(ConvolveOp convolveOp, BufferedImage src, BufferedImage dest) {
        try {
            // If the convolution throws ImagingOpException, the result is an unfiltered copy of
            // src, so callers still get an image back.
            return convolveOp.filter(src, dest);
        } catch (ImagingOpException ex) {
            return drawInto(
                    src,
                    dest
            );
        }
    }

    private static BufferedImage drawInto(BufferedImage src, BufferedImage dest) {
        // With no destination, a new image is built from src's colour model and size, so the copy
        // matches the source format.
        if (dest == null) {
            ColorModel colorModel = src.getColorModel();
            dest = new BufferedImage(
                    colorModel,
                    colorModel.createCompatibleWritableRaster(
                            src.getWidth(),
                            src.getHeight()
                    ),
                    colorModel.isAlphaPremultiplied(),
                    null);
        }
        Graphics2D destImg = dest.createGraphics();
        try {
            // Drawn at the origin; when dest is larger than src, its remaining pixels are kept.
            destImg.drawImage(src, 0, 0, null);
        } finally {
            destImg.dispose();
        }
        return dest;
    }
}
