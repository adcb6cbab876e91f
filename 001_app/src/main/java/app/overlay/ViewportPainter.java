/*
 * Paints another Paintable in a different coordinate space by translating its points by the
 * viewport offset and then scaling them by one over the zoom. paint prefers a transform found in
 * the graphics rendering hints and falls back to this mapping. getBounds reports the target's
 * bounds through the same mapping.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class ViewportPainter implements Paintable {
   protected Coordinate viewport;
   protected Paintable target;

   public ViewportPainter(Coordinate viewport, Paintable target) {
      this.viewport = viewport;
      this.target = target;
   }

   public Rectangle getBounds() {
      Rectangle targetBounds = this.getTargetBounds();
      Point2D offset = this.viewport.getOffset();
      // For example, offset (100,50), zoom 2 and target bounds (0,0,40,20) give (100,50,20,10).
      double scale = 1.0D / this.viewport.getZoom();
      AffineTransform transform = new AffineTransform();
      transform.translate(offset.getX(), offset.getY());
      transform.scale(scale, scale);
      Shape shape = transform.createTransformedShape(targetBounds);
      return shape.getBounds();
   }

   public void paint(Graphics2D graphics) {
      // The original transform is saved so that both paint paths restore it after painting the
      // target.
      AffineTransform oldTransform = graphics.getTransform();
      Object viewTransform = graphics.getRenderingHint(ViewRenderHints.TRANSFORM_KEY);
      boolean painted = false;
      if (viewTransform instanceof AffineTransform) {
         AffineTransform transform = (AffineTransform) viewTransform;
         if (transform != null) {
            // The hint replaces the current transform outright instead of being combined with it.
            graphics.setTransform(transform);
            this.paintTarget(graphics);
            graphics.setTransform(oldTransform);
            painted = true;
         }
      }

      if (!painted) {
         Point2D offset = this.viewport.getOffset();
         double scale = 1.0D / this.viewport.getZoom();
         graphics.translate(offset.getX(), offset.getY());
         graphics.scale(scale, scale);
         this.paintTarget(graphics);
         graphics.setTransform(oldTransform);
      }

   }

   protected void paintTarget(Graphics2D graphics) {
      this.target.paint(graphics);
   }

   protected Rectangle getTargetBounds() {
      return this.target.getBounds();
   }
}
