package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import app.anim.Animation;

/**
 * The zoom indicator of a wheel handler: four corner marks around the mouse that grow (zooming
 * in, forward) or shrink for a moment after the wheel turned.
 */
final class ZoomAnimator implements Animation, Paintable {
   private static final int SIZE = 40;
   private final ZoomWheelHandler handler;
   private final Coordinate view;
   private final boolean fade;
   boolean forward;
   int startX;
   int startY;
   private double progress;

   ZoomAnimator(ZoomWheelHandler handler, Coordinate view, boolean fade) {
      this.handler = handler;
      this.view = view;
      this.fade = fade;
   }

   public long getDuration() {
      return 300;
   }

   public void start() {
      progress = 0;
      view.addDrawable(this);
   }

   public void setProgress(double p) {
      progress = p;
      view.getCanvas().repaint();
   }

   public void reset() {
      view.removeDrawable(this);
   }

   /** The marks are painted in view pixels around the mouse. */
   public void paint(Graphics2D g) {
      AffineTransform old = g.getTransform();
      Object pixels = g.getRenderingHint(ViewRenderHints.TRANSFORM_KEY);
      if (pixels instanceof AffineTransform)
         g.setTransform((AffineTransform) pixels);
      double grow = forward ? progress : 1 - progress;
      int size = (int) (SIZE * (0.5 + grow));
      handler.paintZoomIndicator(g, startX - size / 2, startY - size / 2, size, size, fade ? progress : 0,
            handler.lastEvent);
      g.setTransform(old);
   }

   public Rectangle getBounds() {
      Rectangle r = new Rectangle((int) view.toWorldX(startX - SIZE), (int) view.toWorldY(startY - SIZE), 0, 0);
      r.add(view.toWorldX(startX + SIZE), view.toWorldY(startY + SIZE));
      return r;
   }
}
