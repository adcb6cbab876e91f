package app.config;

/**
 * A point whose coordinates are set in place.
 */
public final class MutablePoint2 implements Point2 {
   private double x, y;

   public MutablePoint2(double x, double y) {
      this.x = x;
      this.y = y;
   }

   public double getX() {
      return x;
   }

   public double getY() {
      return y;
   }

   public void setX(double x) {
      this.x = x;
   }

   public void setY(double y) {
      this.y = y;
   }
}
