package app.config;

/**
 * A point of the plane as the animations read it.
 */
public interface Point2 {
   double getX();

   double getY();
}
