/*
 * Paintable that draws an image cut into a square grid of tiles, each pushed out from the bounds'
 * center, rotated and faded as progress changes. slice builds the tiles and the random parameters
 * for each tile. paint and getBounds derive tile positions from progress the same way. When
 * inverted, the outward push shrinks as progress grows, and each tile's fade threshold lies below
 * 0.5 instead of at or above it.
 */
package app.overlay;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Random;

final class ScatterPile implements Paintable {

    private double progress;
    private final Rectangle bounds;
    private final BufferedImage[] tiles;
    // per tile: offset x, offset y, drift x, drift y, fade threshold
    private final double[][] params;
    private final boolean inverted;

    private static final int INDEX_0 = 0;
    private static final int INDEX_1 = 1;
    private static final int INDEX_2 = 2;
    private static final int INDEX_3 = 3;
    private static final int INDEX_4 = 4;

    /**
     * One shared generator, so each slice produces a different scatter.
     */
    private static final Random random = new Random();

    ScatterPile(Rectangle bounds, BufferedImage[] tiles,
                double[][] params, boolean inverted) {
        this.bounds = bounds;
        this.tiles = tiles;
        this.params = params;
        this.inverted = inverted;
        this.progress = 0.0;
    }

    public double getProgress() {
        return this.progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void paint(Graphics2D g2) {
        double cx = this.bounds.getCenterX();
        double cy = this.bounds.getCenterY();
        // Push distance ranges from 0 to 55 over the progress, and is reversed when inverted.
        double outward = (this.inverted ?
                1.0 - this.progress : this.progress) * 55.0;
        for (int i = 0; i < this.tiles.length; i++) {
            // With no push, a tile's position is the bounds' top-left plus its own offset within
            // the image, so it is drawn in place. Example: a drift of −15 with offset −30 at push
            // 55 gives −855 from the center.
            int x = (int) (cx + (outward * this.params[i][INDEX_0 + 2] +
                    this.params[i][INDEX_0]));
            int y = (int) (cy + (outward * this.params[i][INDEX_0 + 3] +
                    this.params[i][INDEX_0 + 1]));
            AffineTransform transform = g2.getTransform();
            // Rotates about the tile's center by 0.035 radians per unit of push, up to about 1.93
            // radians.
            g2.rotate(outward * 0.035,
                    x + this.tiles[i].getWidth() * 0.5,
                    y + this.tiles[i].getHeight() * 0.5);
            Composite composite = g2.getComposite();
            if (!this.inverted) {
                // A normal tile stays opaque until progress reaches its threshold, then fades
                // linearly to transparent at 1. Example: with threshold 0.9, progress 0.95 gives
                // alpha 0.05 / 0.1 = 0.5.
                if (this.progress >= this.params[i][INDEX_0 + 4]) {
                    float alpha = (float) 0.0;
                    // The check avoids dividing by zero when the threshold is 1, leaving alpha at
                    // 0.
                    if (1.0 > this.params[i][INDEX_0 + 4]) {
                        alpha = (float) ((1.0 - this.progress) /
                                (1.0 - this.params[i][INDEX_0 + 4]));
                    }
                    g2.setComposite(AlphaComposite.getInstance(
                            AlphaComposite.SRC_OVER, alpha));
                }
            } else {
                // An inverted tile has alpha (threshold − progress) / threshold, falling from 1 at
                // progress 0 to 0 at its threshold. Beyond the threshold it is drawn at full
                // opacity.
                if (this.progress <= this.params[i][INDEX_0 + 4]) {
                    float alpha = (float) 1.0;
                    if (0.0 < this.params[i][INDEX_0 + 4]) {
                        alpha = (float) ((this.params[i][INDEX_0 + 4] -
                                this.progress) / this.params[i][INDEX_0 + 4]);
                    }
                    g2.setComposite(AlphaComposite.getInstance(
                            AlphaComposite.SRC_OVER, alpha));
                }
            }
            g2.drawImage(this.tiles[i], x, y, null);
            // The composite and transform are restored after each tile, so one tile's rotation and
            // alpha never carry over to the next.
            g2.setComposite(composite);
            g2.setTransform(transform);
        }
    }

    /**
     * Grows an empty rectangle at (0, 0) to cover every tile at its current unrotated position,
     * shifted by 10 in both x and y.
     */
    public Rectangle getBounds() {
        Rectangle bounds = new Rectangle();
        double cx = this.bounds.getCenterX();
        double cy = this.bounds.getCenterY();
        double outward = (this.inverted ?
                1.0 - this.progress : this.progress) * 55.0;
        for (int i = 0; i < this.tiles.length; i++) {
            int x = (int) (cx + (outward * this.params[i][INDEX_0 + 2] +
                    this.params[i][INDEX_0])) + 10;
            int y = (int) (cy + (outward * this.params[i][INDEX_0 + 3] +
                    this.params[i][INDEX_0 + 1])) + 10;
            if (x < bounds.x) {
                bounds.width += bounds.x - x;
                bounds.x = x;
            }
            if (y < bounds.y) {
                bounds.height += bounds.y - y;
                bounds.y = y;
            }
            if (x + this.tiles[i].getWidth() >
                    bounds.x + bounds.width) {
                bounds.width += x + this.tiles[i].getWidth() -
                        bounds.x - bounds.width;
            }
            if (y + this.tiles[i].getHeight() >
                    bounds.y + bounds.height) {
                bounds.height += y + this.tiles[i].getHeight() -
                        bounds.y - bounds.height;
            }
        }
        return bounds;
    }

    static ScatterPile slice(ImageLayer source, Rectangle bounds,
                             int minTiles, boolean inverted) {
        int originWidth = source.getWidth();
        int originHeight = source.getHeight();
        // halve the grid until every cell is at least one pixel wide and high
        while (0 == originWidth / minTiles ||
                0 == originHeight / minTiles) {
            minTiles /= 2;
        }
        // The first remainder columns, or rows, get one extra pixel, so the tile sizes add up to
        // the full image. Example: a width of 50 with 15 columns gives 5 columns of 4 pixels and
        // 10 of 3.
        int widthRemainder = originWidth % minTiles;
        int widthStep = originWidth / minTiles;
        int heightRemainder = originHeight % minTiles;
        int heightStep = originHeight / minTiles;
        // Offsets are measured from half the bounds' size, and paint adds the bounds' absolute
        // center back.
        double cx = bounds.getWidth() * 0.5;
        double cy = bounds.getHeight() * 0.5;
        BufferedImage[] tiles = new BufferedImage[minTiles * minTiles];
        double[][] params = new double[tiles.length][5];
        BufferedImage sourceImage = ImageLayer.imageOf(source);
        int tileY = 0;
        for (int a = 0; a < minTiles; a++) {
            int height = a >= heightRemainder ? heightStep : heightStep + 1;
            int tileX = 0;
            for (int b = 0; b < minTiles; b++) {
                int width = b >= widthRemainder ? widthStep : widthStep + 1;
                int index = a * minTiles + b;
                tiles[index] =
                        sourceImage.getSubimage(tileX, tileY,
                                width, height);
                params[index][INDEX_0] = (tileX - cx);
                params[index][INDEX_1] = (tileY - cy);
                // Drift on each axis is a random fraction of the offset with the same sign, so
                // tiles farther from the center travel farther. A zero offset gets a random drift
                // of +1 or −1, so no tile stays still.
                for (int c = 0; c < 2; c++) {
                    params[index][INDEX_2 + c] =
                            random.nextDouble() * params[index][INDEX_0 + c];
                    if (0.0 == params[index][INDEX_0 + c]) {
                        params[index][INDEX_2 + c] =
                                (random.nextBoolean() ? 1.0 : -1.0);
                    }
                }
                // Example: a draw of 0.2 gives 0.1, which becomes a threshold of 0.9 when not
                // inverted.
                params[index][INDEX_4] = random.nextDouble() * 0.5;
                if (!inverted) {
                    params[index][INDEX_4] = 1.0 - params[index][INDEX_4];
                }
                tileX += width;
            }
            tileY += height;
        }
        return new ScatterPile(bounds, tiles, params, inverted);
    }

    /**
     * Returns the Euclidean length; for example, (3, 4) gives 5.
     */
    static double hypot(double x, double y) {
        return Math.sqrt(x * x + y * y);
    }

}
