package app.layout.force;

/**
 * Vector that forces write into. Callers pass one in and it is filled in place rather than
 * allocated.
 */
public interface Displacement extends ReadablePosition {

   void setCoordX( double x );

   void setCoordY( double y );

   void setCoordZ( double z );

   void set( double x, double y, double z );

   void add( ReadablePosition other );

   void addComponents( double x, double y, double z );

   void scale( double factor );

   void normalize();

   double length();

   void reset();

   /**
    * Factor the vector carries into the sum it is added to.
    */
   void setWeight( double weight );

   double getWeight();

   default void addVector( double x, double y, double z ) {
      addComponents( x, y, z );
   }

   /**
    * Adds the vector: the forces sum their contributions with it, and a force on a vector just
    * reset leaves exactly this vector.
    */
   default void setVector( double x, double y, double z ) {
      addComponents( x, y, z );
   }

   default void setX( double x ) {
      setCoordX( x );
   }

   default void setY( double y ) {
      setCoordY( y );
   }

   default void setZ( double z ) {
      setCoordZ( z );
   }
}
