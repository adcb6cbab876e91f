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

   public static MutablePoint2 of(double x, double y) {
      return new MutablePoint2(x, y);
   }

   /** The point of the first two values. */
   public static MutablePoint2 ofArray(double[] xy) {
      return new MutablePoint2(xy[0], xy[1]);
   }
}
