/*
 * Paints a fixed BufferedImage with its top-left corner at the stored rectangle's origin, without
 * scaling it to the rectangle's size. The second paint pass draws nothing.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

class ImageOverlay implements ExtendedPaintable {
   private final BufferedImage image;
   private final Rectangle rectangle;

   ImageOverlay(BufferedImage image, Rectangle rectangle) {
      super();
      this.image = image;
      this.rectangle = rectangle;
   }

   public void paint2(Graphics2D graphics) {
   }

   public void paint(Graphics2D graphics) {
      graphics.drawImage(this.image, this.rectangle.x, this.rectangle.y, (ImageObserver)null);
   }

   /**
    * Returns a copy, so callers cannot move or resize the stored rectangle.
    */
   public Rectangle getBounds() {
      return new Rectangle(this.rectangle);
   }
}
