package app.config;

/**
 * A point read as the centre of something that may move, such as a painted item's bounds.
 */
public interface CenterSource {
   double getCenterX();

   double getCenterY();
}
