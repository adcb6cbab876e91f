/*
 * Paints an offset drop shadow for a rectangle by stretching pre-blurred image slices instead of
 * blurring at paint time. The first drawShadow call runs createTiles. It uses renderBlurred to
 * draw a coloured rounded rectangle into four sheets, blurs each with Gaussian kernels from
 * gaussianKernel, and cuts them into corners, edges and bands. drawShadow then picks one of four
 * layouts by comparing width and height with 32 and places the slices with affine transforms.
 * Changing radius or colour clears the cache, so the next draw rebuilds the slices.
 */
package app.overlay;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.ImagingOpException;
import java.awt.image.Kernel;

class TiledShadowPainter {

    /**
     * Attribute key whose Boolean value readShadowFlag reads from SizedComponent items.
     */
    public static final String SHADOW_KEY = "y.view.ShadowNodePainter.SHADOW_PAINTING";

    public static final double DEFAULT_RADIUS = 3.0;

    /**
     * Black at alpha 77 of 255, about 30 percent opaque.
     */
    public static final Color DEFAULT_COLOR = new Color(0, 0, 0, 77);

    private double radius = DEFAULT_RADIUS;

    private Color color = DEFAULT_COLOR;

    /**
     * Set when blurring fails; from then on every drawShadow call returns without painting.
     */
    private boolean disabled;

    /**
     * Also the cache marker: createTiles assigns it last, so a non-null value means all slices
     * below are filled, and invalidateCache clears only this field.
     */
    private BufferedImage blurTile;

    private Image topEdge, topRightCorner, leftEdge, topLeftCorner, rightEdge, bottomLeftCorner,
            bottomEdge, bottomRightCorner, topEdgeLeft, topEdgeMiddle, topEdgeRight, topBand, middleBand,
            bottomBand;

    /**
     * Nine taps reach four pixels each side, inside the 16 pixel margin renderBlurred leaves
     * around the shape.
     */
    private static final int KERNEL_SIZE = 9;

    private static final double BLUR_SIGMA = 2.0;

    /**
     * SRC_IN keeps the destination alpha, so filling the tile with the colour after drawing the
     * black shape colours only the shape, antialiased edges included.
     */
    private AlphaComposite compositing = AlphaComposite.getInstance(AlphaComposite.SRC_IN, 1.0f);

    public TiledShadowPainter() {
        this(DEFAULT_RADIUS, DEFAULT_COLOR);
    }

    public TiledShadowPainter(double radius) {
        this(radius, DEFAULT_COLOR);
    }

    public TiledShadowPainter(double radius, Color color) {
        setRadius(radius);
        setColor(color);
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        if (this.radius != radius) {
            this.radius = radius;
            invalidateCache();
        }
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        // Compared by identity, so a distinct but equal Color object also clears the cache.
        if (this.color != color) {
            this.color = color;
            invalidateCache();
        }
    }

    protected void invalidateCache() {
        blurTile = null;
    }

    /**
     * Paints the shadow of the rectangle shifted 3 pixels right and down. Zero or negative sizes,
     * or a disabled painter, return before any hint is touched.
     */
    public void drawShadow(Graphics2D g, double x, double y, double width, double height) {

        if (disabled || width <= 0 || height <= 0) {
            return;
        }

        // Create the tile lazily on first use ...
        if (blurTile == null) {
            try {
                createTiles(g);
            } catch (ImagingOpException e) {
                // blurring failed, stop painting shadows
                disabled = true;
                return;
            }
        }

        Object hint = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);

        // use bilinear interpolation to render the scaled tile
        g.setRenderingHint(
            RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // Each 32 pixel slice holds 16 pixels of blur margin (cornerSize) and 16 of shape. radius2
        // and radius3 are the x and y shadow offsets.
        int width2 = 32;
        int cornerSize = 16;
        int radius2 = 3;
        int radius3 = 3;

        // Example: width and height 16 give scale 0.5. The 64 pixel tile shrinks to 32 and is
        // drawn at x - 5, so its shape, 16 to 48 in the tile, lands on x+3 to x+19.
        if (width <= width2 && height <= width2) {

            double scaleX = width / width2;
            double scaleY = height / width2;

            AffineTransform at =
                    new AffineTransform(2 * width2 * scaleX / 64, 0, 0, 2 * width2 * scaleY / 64, x
                            + radius2 - cornerSize * scaleX, y + radius3 - cornerSize * scaleY);
            g.drawImage(blurTile, at, null);
        } else if (height <= width2) {
            double scale = height / width2;
            AffineTransform at =
                    new AffineTransform(1, 0, 0, 2 * width2 * scale / 64, radius2 + x
                            - cornerSize, radius3 + y - cornerSize * scale);
            AffineTransform at1 =
                    new AffineTransform((width - width2) / 32, 0, 0, 2 * width2 * scale / 64,
                            radius2 + x + cornerSize, radius3 + y - cornerSize * scale);
            AffineTransform at2 =
                    new AffineTransform(1, 0, 0, 2 * width2 * scale / 64, radius2 + x + width
                            - cornerSize, radius3 + y - cornerSize * scale);
            g.drawImage(topEdgeLeft, at, null);
            g.drawImage(topEdgeMiddle, at1, null);
            g.drawImage(topEdgeRight, at2, null);

        } else if (width <= width2) {

            // narrow but tall: paint three scaled horizontal bands
            double scale = width / width2;

            // The same as the previous branch turned on its side: the 64 by 32 bands shrink by
            // width/32, and the middle band stretches by (height - 32)/32.
            AffineTransform at =
                    new AffineTransform(2 * width2 * scale / 64, 0, 0, 1, radius2 + x - cornerSize
                            * scale, radius3 + y - cornerSize);
            AffineTransform at1 =
                    new AffineTransform(2 * width2 * scale / 64, 0, 0, (height - width2) / 32,
                            radius2 + x - cornerSize * scale, radius3 + y + cornerSize);
            AffineTransform at2 =
                    new AffineTransform(2 * width2 * scale / 64, 0, 0, 1, radius2 + x - cornerSize
                            * scale, radius3 + y + height - cornerSize);

            g.drawImage(topBand, at, null);
            g.drawImage(middleBand, at1, null);
            g.drawImage(bottomBand, at2, null);

        } else {

            // too high and broad
            AffineTransform at =
                    new AffineTransform(1, 0, 0, 1, radius2 + x - cornerSize, radius3 + y - cornerSize);
            // Both sides exceed 32: the corners stay unscaled and start 16 pixels outside the
            // offset rectangle. Edges stretch by (size - 32)/32, so width 100 stretches the top
            // edge to 68 pixels, exactly between the corners.
            g.drawImage(topLeftCorner, at, null);
            if (width - width2 > 0) {
                AffineTransform at1 =
                        new AffineTransform((width - width2) / width2, 0, 0, 1, radius2 + x + cornerSize,
                                radius3 + y - cornerSize);
                g.drawImage(topEdge, at1, null);
            }
            AffineTransform at2 =
                    new AffineTransform(1, 0, 0, 1, radius2 + x + width - cornerSize, radius3 + y
                            - cornerSize);
            g.drawImage(topRightCorner, at2, null);

            if (height - width2 > 0) {
                AffineTransform at3 =
                        new AffineTransform(1, 0, 0, (height - width2) / width2, radius2 + x - cornerSize,
                                radius3 + y + cornerSize);

                AffineTransform at4 =
                        new AffineTransform(1, 0, 0, (height - width2) / width2, radius2 + x + width
                                - cornerSize, radius3 + y + cornerSize);
                g.drawImage(leftEdge, at3, null);
                g.drawImage(rightEdge, at4, null);
            }

            AffineTransform at5 =
                    new AffineTransform(1, 0, 0, 1, radius2 + x - cornerSize, radius3 + y + height
                            - cornerSize);
            g.drawImage(bottomLeftCorner, at5, null);
            if (width - width2 > 0) {
                AffineTransform at6 =
                        new AffineTransform((width - width2) / width2, 0, 0, 1, radius2 + x + cornerSize,
                                radius3 + y + height - cornerSize);
                g.drawImage(bottomEdge, at6, null);
            }
            AffineTransform at7 =
                    new AffineTransform(1, 0, 0, 1, radius2 + x + width - cornerSize, radius3 + y
                            + height - cornerSize);
            g.drawImage(bottomRightCorner, at7, null);
        }

        // Restores the caller's interpolation hint. When no hint was set before, the key is reset
        // through ViewRenderHints instead of being set.
        if (null == hint) {
            ViewRenderHints.reset(g, RenderingHints.KEY_INTERPOLATION);
        } else {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
        }
    }

    /**
     * Create the images we use to paint the shadow. They are blurred rounded rectangles
     * that will be scaled to match the size of the area to render.
     */
    protected void createTiles(Graphics2D g) {

        // A 9 by 1 pass followed by a 1 by 9 pass gives a 2D Gaussian blur cheaply. EDGE_NO_OP
        // leaves the outer 4 pixels unfiltered, but those hold only transparent margin.
        Kernel vertical = new Kernel(1, KERNEL_SIZE, gaussianKernel(BLUR_SIGMA, KERNEL_SIZE));
        ConvolveOp verticalBlurOp = new ConvolveOp(vertical, ConvolveOp.EDGE_NO_OP, null);

        Kernel horizontal = new Kernel(KERNEL_SIZE, 1, gaussianKernel(BLUR_SIGMA, KERNEL_SIZE));
        ConvolveOp horizontalBlurOp = new ConvolveOp(horizontal, ConvolveOp.EDGE_NO_OP, null);

        // Truncated to whole pixels, e.g. 3.7 gives 3, and used as the corner arc size.
        int arcHeight = (int) radius;
        int arcWidth = (int) radius;

        // corners and edges
        BufferedImage image = renderBlurred(g, verticalBlurOp, horizontalBlurOp, arcHeight, arcWidth, 96, 96);

        // The 96 by 96 sheet is cut into a 3 by 3 grid of 32 pixel cells. The centre cell is not
        // kept, and drawShadow paints nothing over the rectangle's interior.
        topLeftCorner = image.getSubimage(0, 0, 32, 32);
        topEdge = image.getSubimage(32, 0, 32, 32);
        topRightCorner = image.getSubimage(64, 0, 32, 32);
        leftEdge = image.getSubimage(0, 32, 32, 32);
        rightEdge = image.getSubimage(64, 32, 32, 32);
        bottomLeftCorner = image.getSubimage(0, 64, 32, 32);
        bottomEdge = image.getSubimage(32, 64, 32, 32);
        bottomRightCorner = image.getSubimage(64, 64, 32, 32);

        // 64 wide, so its shape is 32 wide; cut into top, middle and bottom bands for the narrow
        // case.
        BufferedImage image2 = renderBlurred(g, verticalBlurOp, horizontalBlurOp, arcHeight, arcWidth, 64, 96);

        topBand = image2.getSubimage(0, 0, 64, 32);
        middleBand = image2.getSubimage(0, 32, 64, 32);
        bottomBand = image2.getSubimage(0, 64, 64, 32);

        // 64 high; cut into left, middle and right columns for the short case.
        BufferedImage image3 = renderBlurred(g, verticalBlurOp, horizontalBlurOp, arcHeight, arcWidth, 96, 64);

        topEdgeLeft = image3.getSubimage(0, 0, 32, 64);
        topEdgeMiddle = image3.getSubimage(32, 0, 32, 64);
        topEdgeRight = image3.getSubimage(64, 0, 32, 64);

        blurTile = renderBlurred(g, verticalBlurOp, horizontalBlurOp, arcHeight, arcWidth, 64, 64);
    }

    private BufferedImage renderBlurred(Graphics2D g, ConvolveOp verticalBlurOp, ConvolveOp horizontalBlurOp,
            int arcHeight, int arcWidth, int tileWidth, int tileHeight) {
        /* create result */
        BufferedImage result = createCompatibleImage(g, tileWidth, tileHeight);
        Graphics2D gr = (Graphics2D) result.getGraphics();
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gr.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        gr.setColor(Color.BLACK);
        // The shape is inset 16 pixels on every side, e.g. 64 by 64 at 16,16 in a 96 sheet, which
        // the slicing in createTiles relies on.
        gr.fillRoundRect(16, 16, tileWidth - 32, tileHeight - 32, arcHeight, arcWidth);
        gr.setComposite(compositing);
        gr.setColor(color);
        gr.fillRect(0, 0, tileWidth, tileHeight);
        gr.dispose();

        BufferedImage result1 = createCompatibleImage(g, tileWidth, tileHeight);
        horizontalBlurOp.filter(result, result1);

        BufferedImage result2 = createCompatibleImage(g, tileWidth, tileHeight);

        verticalBlurOp.filter(result1, result2);

        return result2;
    }

    private static BufferedImage createCompatibleImage(Graphics2D g, int width, int height) {
        GraphicsConfiguration gc = g.getDeviceConfiguration();
        // Without a device configuration, a plain ARGB image is used, which still keeps alpha.
        if (gc != null) {
            return gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
        } else {
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
    }

    /**
     * Returns an array of float values f(n) with "sum(i=0,i=len-1, f[i])=1". The values
     * are taken from the continuous gaussian distribution <code>Math.pow(Math.E, (-(x * x) / (2 * sigma * sigma))) * 1 / (Math.sqrt(2 * Math.PI) * sigma)</code>.
     * 
     * @param sigma the standard deviation of the distribution
     * @param len the number of values
     * @return the array of gaussian values
     */
    private static float[] gaussianKernel(double sigma, int len) {

        // Sample i is taken at offset i - len / 2, which is -4 to 4 for len 9. Normalizing the
        // sum to 1 keeps the blur from brightening or darkening the total alpha.
        float sum = 0;
        float[] array = new float[len];

        // fetch values from the continuous function
        for (int i = 0; i < array.length; i++) {
            float value = (float) gaussianValue(sigma, i - len / 2);
            array[i] = value;
            sum += value;
        }

        // normalize the values to sum=1
        for (int i = 0; i < array.length; i++) {
            array[i] /= sum;
        }

        return array;
    }

    /**
     * Averages the density over the unit-wide bin around x, sampled every 0.1 from x - 0.5 to
     * about x + 0.5, instead of reading one point. For x 0, the samples run from -0.5 to 0.5, and
     * dividing by 11 turns the sum into a mean.
     */
    private static final double gaussianValue(double sigma, double x) {
        double stepSize = 0.1;
        double factor = 1 / (Math.sqrt(2 * Math.PI) * sigma);
        double sum = 0;
        for (double i = x - 0.5; i < x + 0.6; i += stepSize) {
            sum += factor * Math.pow(Math.E, (-(i * i) / (2 * sigma * sigma)));
        }
        sum = sum / 11;

        return sum;
    }

    /**
     * With checkPreference, shadows default to on: only an unsupported Graphics2D or an explicit
     * Boolean.FALSE turns them off. Without it, only an explicit Boolean.TRUE turns them on, so a
     * missing attribute means no shadow.
     */
    static boolean isShadowEnabled(ConnectionEnd item, Graphics2D g, boolean checkPreference) {

        if (checkPreference) {

            if (!ViewRenderHints.isSupported(g)) {
                return false;
            } else {
                return !Boolean.FALSE.equals(readShadowFlag(item));
            }
        } else {
            return Boolean.TRUE.equals(readShadowFlag(item));
        }
    }

    /**
     * Items that are not SizedComponent yield null, which isShadowEnabled treats as unset.
     */
    private static Object readShadowFlag(ConnectionEnd item) {
        return (item instanceof SizedComponent) ? ((SizedComponent) item).getAttribute(SHADOW_KEY) : null;
    }
}
