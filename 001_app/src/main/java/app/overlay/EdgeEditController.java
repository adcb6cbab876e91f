package app.overlay;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import app.anim.Animation;

/**
 * Makes the animations of a view.
 */
class EdgeEditController {
   private final Coordinate view;

   EdgeEditController(Coordinate view) {
      this.view = view;
   }

   /**
    * Zooms the view to the scale and scrolls it so that the world point center ends at the
    * canvas's centre, over the duration in milliseconds.
    */
   Animation animateTo(double scale, Point2D center, long duration) {
      Dimension d = view.getViewSize();
      Point2D offset = new Point2D.Double(center.getX() - d.width / 2.0 / scale, center.getY() - d.height / 2.0 / scale);
      return new ZoomAnimation(view, scale, offset, duration, null);
   }
}
