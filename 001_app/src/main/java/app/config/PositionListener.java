package app.config;

/**
 * Takes a moving point's coordinates one at a time.
 */
public interface PositionListener {
   void setX(double x);

   void setY(double y);
}
