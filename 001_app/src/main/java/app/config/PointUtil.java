package app.config;

import java.awt.geom.Point2D;

/**
 * Points as values: copies that later changes of the original do not reach.
 */
public final class PointUtil {
   private PointUtil() {
   }

   public static Point2D copy(Point2D p) {
      return new Point2D.Double(p.getX(), p.getY());
   }
}
