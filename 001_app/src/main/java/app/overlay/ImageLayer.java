/*
 * Paints a fixed image centred on the centre of an inner paintable, and hands the second paint
 * pass to that inner paintable. Each getBounds call recomputes the image position from the anchor,
 * so the image follows the inner paintable as it moves.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import app.config.CenterSource;
import app.config.Point2;
import app.config.PointUtil;

class ImageLayer implements ExtendedPaintable {
   private final ExtendedPaintable inner;
   private final BufferedImage image;
   private final Rectangle bounds;
   private final Point2 offset;
   private CenterSource anchor;

   ImageLayer(ExtendedPaintable inner, BufferedImage image, Rectangle rectangle) {
      this.inner = inner;
      this.image = image;
      // A copy is made, so later changes to the caller's rectangle do not move this layer.
      this.bounds = new Rectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
      // This is half the image size; subtracting it from the centre gives the top-left corner, so
      // a 40 by 20 image centred at (100, 50) is drawn at (80, 40).
      this.offset = PointUtil.of(rectangle.getWidth() * 0.5, rectangle.getHeight() * 0.5);
      this.anchor = new BoundsCenterAdapter(inner);
   }

   int getWidth() {
      return this.bounds.width;
   }

   int getHeight() {
      return this.bounds.height;
   }

   @Override
   public void paint(Graphics2D graphics) {
      // Called only to update bounds.x and bounds.y before drawing.
      this.getBounds();
      graphics.drawImage(this.image, this.bounds.x, this.bounds.y, null);
   }

   @Override
   public void paint2(Graphics2D graphics) {
      this.inner.paint2(graphics);
   }

   @Override
   public Rectangle getBounds() {
      this.bounds.x = (int)(this.anchor.getCenterX() - this.offset.getX());
      this.bounds.y = (int)(this.anchor.getCenterY() - this.offset.getY());
      return this.bounds;
   }

   static BufferedImage imageOf(ImageLayer layer) {
      return layer.image;
   }
}
