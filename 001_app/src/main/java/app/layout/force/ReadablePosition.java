package app.layout.force;

/**
 * Read side of a point or vector in three dimensions (z is 0 for plane layouts).
 */
public interface ReadablePosition {

   double getCoordX();

   double getCoordY();

   double getCoordZ();

   default double getX() {
      return getCoordX();
   }

   default double getY() {
      return getCoordY();
   }

   default double getZ() {
      return getCoordZ();
   }

   /**
    * Writes this minus other into result and returns result.
    */
   Displacement differenceInto( ReadablePosition other, Displacement result );

   double distanceTo( ReadablePosition other );
}
